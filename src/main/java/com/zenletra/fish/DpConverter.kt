package com.zenletra.fish

import android.content.Context

/**
 * A null context yields 0. Otherwise the result is rounded half up through DensityUtil.
 */
fun dpToPx(dp: Int, context: Context?): Int {
    return context?.run {
        DensityUtil.dpToPx(this, dp.toFloat()).toInt()
    } ?: 0
}

/**
 * The object form Kotlin callers use (`DpConverter.dpToPx(12, context)`).
 */
object DpConverter {
    fun dpToPx(dp: Int, context: Context?): Int = com.zenletra.fish.dpToPx(dp, context)
}
