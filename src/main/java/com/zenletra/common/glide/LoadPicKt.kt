/*
 * Extension form of ImageLoader.loadUrlWithPlaceholder for this view, with circle cropping off
 * unless requested.
 */
package com.zenletra.common.glide

import android.content.Context
import android.widget.ImageView

fun ImageView.loadPic(context: Context, path: String?, placeholderRes: Int = 0, errorRes: Int = 0,
                      circleCrop: Boolean = false) {
    ImageLoader.loadUrlWithPlaceholder(context, path, this,
            placeholderRes, errorRes, circleCrop)
}
