package com.zenletra.fish.live

import com.yalantis.ucrop.UCrop
import com.zenletra.fish.util.TextStyler

// Library members under the short names the live screens call them by.

/** The crop screen's toolbar colour. */
fun UCrop.Options.c(color: Int) = setToolbarColor(color)

/** The crop screen's status bar colour. */
fun UCrop.Options.a(color: Int) = setStatusBarColor(color)

/** The colour dimming the picture outside the crop frame. */
fun UCrop.Options.b(color: Int) = setDimmedLayerColor(color)

/** The colour of the crop screen's active controls. */
fun UCrop.Options.d(color: Int) = setActiveWidgetColor(color)

/** Hides the crop screen's bottom controls (the ratio is fixed). */
fun UCrop.Options.a(hide: Boolean) = setHideBottomControls(hide)

/** "已添加3件商品" with the count coloured. */
fun TextStyler.styleCount(prefix: String, count: Int, suffix: String, color: Int) =
        styled(prefix, count.toString(), suffix, color)

fun TextStyler.highlight(prefix: String, count: Int, suffix: String, color: Int) = styleCount(prefix, count, suffix, color)
