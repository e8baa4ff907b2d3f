/*
 * Glide's app-wide configuration, found through the @GlideModule annotation, which also generates
 * the GlideApp entry point that ImageLoader uses. It caps the disk cache in the app's internal
 * cache folder at 30 MiB and prefers ARGB_8888 decoding.
 */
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
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class WGGlideModule : AppGlideModule() {
    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes, passed to InternalCacheDiskCacheFactory along with the context.
     */
    private val diskCacheSize = (30 * 1024 * 1024).toLong()

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, diskCacheSize))
        builder.setDefaultRequestOptions(RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // setMemoryCategory must run on the main thread, so it is applied only when registration
        // happens there.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            glide.setMemoryCategory(MemoryCategory.NORMAL)
        }
    }
}
