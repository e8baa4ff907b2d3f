/*
 * Converts dp to pixels using the display density.
 */
package com.zenletra.fish

import android.content.Context

class DensityUtil {
    companion object {
        private const val widescreenRatio = 16f / 9
        private const val ratio16x10 = 16 * 0.1f

        /**
         * 根据手机分辨率从 DP 单位 转成为 PX(像素)
         */
        fun dpToPx(context: Context, dp: Float): Float {
            val scale = context.resources.displayMetrics.density
            // The added 0.5 makes a later toInt round to nearest: 10dp at density 2.75 gives 28.0.
            return dp * scale + 0.5f

        }
    }
}
