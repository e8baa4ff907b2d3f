/*
 * Reads screen width and height in pixels from the default display's metrics, and forwards dp
 * conversion to DensityUtil; the aliases below let callers use other names for the same class.
 */
package com.zenletra.fish

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

class ScreenUtil {
    companion object {
        /**
         * 获取屏幕宽度
         *
         * @param context 上下文信息
         * @return 返回宽度
         */
        fun getScreenWidth(context: Context): Int {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(outMetrics)
            return outMetrics.widthPixels
        }

        fun getScreenHeight(context: Context): Int {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(outMetrics)
            return outMetrics.heightPixels
        }

        // The other names callers use: the screen "size" is its width, as for square crops.
        fun getScreenSize(context: Context) = getScreenWidth(context)
        fun screenSize(context: Context) = getScreenWidth(context)
        /**
         * Returns a Float with the +0.5 rounding offset already added.
         */
        fun dpToPx(context: Context, dp: Float) = DensityUtil.dpToPx(context, dp)
    }
}

/**
 * ScreenUtils, ScreenUtilsHelper and ScreenMetrics are only aliases, so calls through them reach
 * these same companion methods.
 */
typealias ScreenUtils = ScreenUtil

typealias ScreenUtilsHelper = ScreenUtil

typealias ScreenMetrics = ScreenUtil
