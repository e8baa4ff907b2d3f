package com.zenletra.common.glide

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.base.WGBaseActivity
import com.zenletra.fish.kt
import com.zenletra.fish.kw
import com.zenletra.fish.lw
import java.io.File

class ImageLoader {
    companion object {
        /**
         * Both are always 0. loadUrl passes them through.
         */
        private val placeholderRes = 0
        private val errorRes = 0
        /**
         * This is read on every buildGlideUrl call, so setReferer affects only loads started
         * afterwards. It is empty until set.
         */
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
            // Only a WGBaseActivity is checked for destruction. Other contexts always proceed.
            if (context is WGBaseActivity && context.isActivityDestroyed) {
                return null
            }
            // get() waits for the result, so the calling thread blocks until the image loads. The
            // url goes out without the Referer header.
            return GlideApp.with(context)
                    .j()
                    .b(url)
                    .b(
                            RequestOptions()
                                    .b(true)
                                    .diskCacheStrategy(DiskCacheStrategy.b)
                    )
                    .c()
                    .get()
        }

        // 图片地址附带 Referer 请求头
        private fun buildGlideUrl(url: String?): kt? {
            // A null or empty url yields null, which is handed to the loader as the model.
            if (TextUtils.isEmpty(url)) {
                return null
            }
            // Adds a Referer header carrying the current getReferer() value.
            return kt(url, kw.a().a("Referer", ImageLoader.getReferer()).a())
        }

        fun loadUrl(context: Context?, url: String?, imageView: ImageView) {
            if (context is WGBaseActivity && context.isActivityDestroyed) {
                return
            }
            // A null context does nothing.
            if (context != null) {
                GlideApp.with(context)
                        .b(buildGlideUrl(url))
                        .b(RequestOptions()
                                .a(errorRes)
                                .c(placeholderRes)
                                .b(placeholderRes))
                        .b(lw.c())
                        .a(imageView)
            }
        }

        fun loadUrlWithPlaceholder(context: Context?, path: String?, imageView: ImageView,
                                   placeholderRes: Int = 0, errorRes: Int = 0, circleCrop: Boolean = true) {
            if (context is WGBaseActivity && context.isActivityDestroyed) {
                return
            }
            if (context != null) {
                // circleCrop true applies lw.c(). False applies i() instead.
                if (circleCrop) {
                    GlideApp.with(context)
                            .b(buildGlideUrl(path))
                            .b(RequestOptions()
                                    .a(placeholderRes)
                                    .c(errorRes)
                                    .b(errorRes))
                            .b(lw.c())
                            .a(imageView)
                } else {
                    GlideApp.with(context)
                            .b(buildGlideUrl(path))
                            .b(RequestOptions().i()
                                    .a(placeholderRes)
                                    .c(errorRes)
                                    .b(errorRes))
                            .a(imageView)
                }
            }
        }

        fun loadUrlWithRequestOptions(context: Context?, path: String?, imageView: ImageView, options: RequestOptions? = null) {
            if (context is WGBaseActivity && context.isActivityDestroyed) {
                return
            }
            if (context != null) {
                // The path is loaded as is, without the Referer header. The default options apply
                // only when options is null.
                GlideApp.with(context)
                        .j()
                        .b(path)
                        .b(options ?: RequestOptions().diskCacheStrategy(DiskCacheStrategy.b).i())
                        .a(imageView)
            }
        }

        fun loadUrlWithOptions(context: Context?, path: String?, imageView: ImageView, options: RequestOptions,
                               placeholderRes: Int = 0, errorRes: Int = 0) {
            if (context is WGBaseActivity && context.isActivityDestroyed) {
                return
            }
            if (context != null) {
                // options is applied after the placeholder options, so it can override them.
                GlideApp.with(context)
                        .j()
                        .b(buildGlideUrl(path))
                        .b(RequestOptions()
                                .a(placeholderRes)
                                .c(errorRes)
                                .b(errorRes))
                        .b(options)
                        .a(imageView)
            }
        }

        /**
         * Unlike the other loaders, there is no destroyed-activity check.
         */
        fun loadResource(context: Context, resId: Int, imageView: ImageView) {
            GlideApp.with(context)
                    .b(resId)
                    .b(RequestOptions().diskCacheStrategy(DiskCacheStrategy.b).i())
                    .a(imageView)
        }

        fun getDiskCacheSize(context: Context): Long {
            try {
                // image_manager_disk_cache is Glide's default internal disk cache folder. Any
                // failure returns 0.
                return calculateDirSize(File(context.getCacheDir().toString() + "/image_manager_disk_cache"))
            } catch (e: Exception) {
                e.printStackTrace()
                return 0
            }
        }

        private fun calculateDirSize(file: File): Long {
            var length = 0L
            try {
                // listFiles() returns null for a missing or unreadable folder, and the !! throws.
                // The catch returns the bytes summed so far, so a failing subfolder adds only what
                // it counted before failing.
                val files = file.listFiles()!!
                for (f in files) {
                    if (f.isDirectory) {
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
    }
}
