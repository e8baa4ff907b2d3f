package com.zenletra.common.glide

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions

/**
 * The loader names some screens use. Their paths are remote URLs or local files (a picked or
 * cropped picture), so all of them go through [ImageLoader.loadUrlWithRequestOptions], which
 * loads the path as it is.
 */
object GlideLoader {
    val instance: GlideLoader get() = this

    fun load(context: Context?, path: String?, imageView: ImageView, options: RequestOptions? = null) {
        ImageLoader.loadUrlWithRequestOptions(context, path, imageView, options)
    }

    fun load(context: Context?, path: String?, imageView: ImageView, placeholderRes: Int, errorRes: Int) {
        load(context, path, imageView, RequestOptions().placeholder(placeholderRes).error(errorRes))
    }

    fun loadBitmap(context: Context, url: String?): Bitmap? = ImageLoader.loadBitmap(context, url)

    // The other names callers use for load.
    fun loadImage(context: Context?, path: String?, imageView: ImageView, options: RequestOptions? = null) =
            load(context, path, imageView, options)
    fun loadUrl(context: Context?, path: String?, imageView: ImageView, options: RequestOptions? = null) =
            load(context, path, imageView, options)
    fun loadUrl(context: Context?, path: String?, imageView: ImageView, placeholderRes: Int, errorRes: Int) =
            load(context, path, imageView, placeholderRes, errorRes)

    object GlideLoadRequest {
        fun load(context: Context?, path: String?, imageView: ImageView) = GlideLoader.load(context, path, imageView)
        fun loadLocal(context: Context?, path: String?, imageView: ImageView) = GlideLoader.load(context, path, imageView)
        fun loadWithOptions(context: Context?, path: String?, imageView: ImageView, options: RequestOptions) =
                GlideLoader.load(context, path, imageView, options)
    }
}

/**
 * Same as [GlideLoader.load], with the image view first.
 */
object GlideLoader2 {
    fun loadImage(imageView: ImageView, context: Context?, path: String?) = GlideLoader.load(context, path, imageView)
}

/**
 * The name one view uses for [loadPic].
 */
fun ImageView.load(context: Context, path: String?) = loadPic(context, path)
