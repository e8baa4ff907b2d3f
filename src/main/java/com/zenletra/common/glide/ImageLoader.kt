/*
 * Static helpers that load images into views or bitmaps through the generated GlideApp API. Most
 * loaders first return early when the context is a destroyed WGBaseActivity. Most URL loaders wrap
 * the address with a Referer header taken from the shared referer value, while loadBitmap and
 * loadUrlWithRequestOptions pass the raw string. getDiskCacheSize sums the files in Glide's disk
 * cache folder.
 */
package com.zenletra.common.glide

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.base.WGBaseActivity
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import java.io.File

class ImageLoader {
    companion object {
        private val placeholderRes = 0
        private val errorRes = 0
        private var referer = ""

        fun getReferer(): String {
            return referer
        }

        fun setReferer(referer: String) {
            this.referer = referer
        }

        /**
         * 同步加载图片，返回 Bitmap
         */
        fun loadBitmap(context: Context, url: String?): Bitmap? {
            // Blocks the calling thread until the image is decoded, and Glide rejects get() on the
            // main thread, so call this from a background thread. Memory and disk caches are both
            // skipped, so every call fetches the image again.
            if (context is WGBaseActivity && context.isActivityDestroyed) {
                return null
            }
            return GlideApp.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(
                            RequestOptions()
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    )
                    .submit()
                    .get()
        }

        // 图片地址附带 Referer 请求头
        private fun buildGlideUrl(url: String?): GlideUrl? {
            // A null or empty address gives Glide a null model, which shows the fallback drawable
            // when one is set.
            if (TextUtils.isEmpty(url)) {
                return null
            }
            // The header value is read from the shared referer each time a request is built, so
            // setReferer affects only requests made afterwards.
            return GlideUrl(url, LazyHeaders.Builder().addHeader("Referer", ImageLoader.getReferer()).build())
        }

        fun loadUrl(context: Context?, url: String?, imageView: ImageView) {
            if (context is WGBaseActivity && context.isActivityDestroyed) {
                return
            }
            // A null context skips loading entirely and leaves the view as it was.
            if (context != null) {
                GlideApp.with(context)
                        .load(buildGlideUrl(url))
                        .apply(RequestOptions()
                                .placeholder(errorRes)
                                .error(placeholderRes)
                                .fallback(placeholderRes))
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView)
            }
        }

        /**
         * Both the error and the fallback drawables come from errorRes, and a resource id of 0
         * leaves that drawable unset.
         */
        fun loadUrlWithPlaceholder(context: Context?, path: String?, imageView: ImageView,
                                   placeholderRes: Int = 0, errorRes: Int = 0, circleCrop: Boolean = true) {
            if (context is WGBaseActivity && context.isActivityDestroyed) {
                return
            }
            if (context != null) {
                // circleCrop true applies circleCropTransform(). False applies dontTransform() instead.
                if (circleCrop) {
                    GlideApp.with(context)
                            .load(buildGlideUrl(path))
                            .apply(RequestOptions()
                                    .placeholder(placeholderRes)
                                    .error(errorRes)
                                    .fallback(errorRes))
                            .apply(RequestOptions.circleCropTransform())
                            .into(imageView)
                } else {
                    GlideApp.with(context)
                            .load(buildGlideUrl(path))
                            .apply(RequestOptions().dontTransform()
                                    .placeholder(placeholderRes)
                                    .error(errorRes)
                                    .fallback(errorRes))
                            .into(imageView)
                }
            }
        }

        /**
         * A non-null options object replaces the default no-disk-cache, no-transform options
         * instead of merging with them.
         */
        fun loadUrlWithRequestOptions(context: Context?, path: String?, imageView: ImageView, options: RequestOptions? = null) {
            if (context is WGBaseActivity && context.isActivityDestroyed) {
                return
            }
            if (context != null) {
                GlideApp.with(context)
                        .asBitmap()
                        .load(path)
                        .apply(options ?: RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).dontTransform())
                        .into(imageView)
            }
        }

        /**
         * options is applied after the placeholder and error settings, so any placeholder or error
         * it carries wins.
         */
        fun loadUrlWithOptions(context: Context?, path: String?, imageView: ImageView, options: RequestOptions,
                               placeholderRes: Int = 0, errorRes: Int = 0) {
            if (context is WGBaseActivity && context.isActivityDestroyed) {
                return
            }
            if (context != null) {
                GlideApp.with(context)
                        .asBitmap()
                        .load(buildGlideUrl(path))
                        .apply(RequestOptions()
                                .placeholder(placeholderRes)
                                .error(errorRes)
                                .fallback(errorRes))
                        .apply(options)
                        .into(imageView)
            }
        }

        /**
         * There is no destroyed-activity check here, unlike the URL loaders.
         */
        fun loadResource(context: Context, resId: Int, imageView: ImageView) {
            GlideApp.with(context)
                    .load(resId)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).dontTransform())
                    .into(imageView)
        }

        fun getDiskCacheSize(context: Context): Long {
            try {
                // image_manager_disk_cache is the default folder name of
                // InternalCacheDiskCacheFactory, which WGGlideModule installs without a custom
                // name.
                return calculateDirSize(File(context.getCacheDir().toString() + "/image_manager_disk_cache"))
            } catch (e: Exception) {
                e.printStackTrace()
                return 0
            }
        }

        private fun calculateDirSize(file: File): Long {
            var length = 0L
            try {
                // listFiles() returns null for a missing folder or a plain file. The !! then
                // throws, the catch logs it, and 0 is returned for that folder. A failure partway
                // through the loop returns the sum counted so far.
                val files = file.listFiles()!!
                for (f in files) {
                    if (f.isDirectory) {
                        // Nested folders are summed recursively, so the result is the byte total
                        // of every file below the root.
                        length += calculateDirSize(f)
                    } else {
                        length += f.length()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return length
        }

        // The other names callers use for the loaders above.
        val instance: Companion
            get() = this

        /**
         * Same as loadUrlWithPlaceholder with circle cropping on and no error drawable.
         */
        fun load(context: Context?, url: String?, imageView: ImageView, placeholderRes: Int = 0) =
                loadUrlWithPlaceholder(context, url, imageView, placeholderRes)

        fun loadImage(context: Context?, url: String?, imageView: ImageView) = loadUrl(context, url, imageView)

        fun loadWithOptions(context: Context?, path: String?, imageView: ImageView, options: RequestOptions) =
                loadUrlWithOptions(context, path, imageView, options)

        /**
         * placeholderResId is passed on as placeholderRes, while the error drawable stays 0 and
         * cropping stays on.
         */
        fun loadUrlWithPlaceHolder(context: Context?, path: String?, imageView: ImageView, placeholderResId: Int = 0) =
                loadUrlWithPlaceholder(context, path, imageView, placeholderResId)
    }
}
