package com.zenletra.common.widget

import android.content.Context

/**
 * The toast names the area code uses; every form shows the text through [ToastUtils.showText].
 */
object ToastHelper {
    val instance: Toaster get() = Toaster
    val toaster: Toaster get() = Toaster

    fun show(context: Context?, text: String?) = ToastUtils.showText(context, text)

    fun toast(context: Context?, text: String?) = ToastUtils.showText(context, text)

    object Toaster {
        fun show(context: Context?, text: String?) = ToastUtils.showText(context, text)
    }
}
