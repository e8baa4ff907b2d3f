package com.zenletra.fish

import android.content.Context
import com.zenletra.fish.app.AppGlobals

/**
 * dp to px for layout code. Without a context the application context is used, so the result is
 * the same as DpConverter.dpToPx.
 */
object DimenUtil {
    fun dpToPx(dp: Int, context: Context? = AppGlobals.appContext): Int = DpConverter.dpToPx(dp, context)

    // The other names callers use; calcDimenV converts a layout height given in dp.
    fun dp2px(dp: Int) = dpToPx(dp)
    fun dp(dp: Int) = dpToPx(dp)
    fun calcDimenV(dp: Int) = dpToPx(dp)
}
