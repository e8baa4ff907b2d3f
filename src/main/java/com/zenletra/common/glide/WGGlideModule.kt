package com.zenletra.common.glide

import android.content.Context
import android.os.Looper
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.MemoryCategory
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.zenletra.fish.kf
import com.zenletra.fish.mt

@GlideModule
class WGGlideModule : mt() {
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes, passed to kf along with the context.
     */
    private val diskCacheSize = (30 * 1024 * 1024).toLong()

    override fun a(context: Context, builder: GlideBuilder) {
        builder.a(kf(context, diskCacheSize))
        // Every request defaults to ARGB_8888 decoding unless its own options say otherwise.
        builder.setDefaultRequestOptions(RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888))
    }

    override fun a(context: Context, glide: Glide, registry: Registry) {
        // Glide's setMemoryCategory must run on the main thread. On any other thread the category
        // is left unchanged.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            glide.setMemoryCategory(MemoryCategory.NORMAL)
        }
    }
}
