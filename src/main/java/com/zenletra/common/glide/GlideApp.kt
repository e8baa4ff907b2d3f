package com.zenletra.common.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The entry point Glide's annotation processor would generate from WGGlideModule.
 */
object GlideApp {
    fun with(context: Context): RequestManager = Glide.with(context)
}
