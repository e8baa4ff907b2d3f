package com.zenletra.fish

import android.content.Context
import android.content.res.Resources
import android.text.Spanned

/**
 * The object form of the ResourceUtil.kt extensions, for callers that pass the context or
 * resources as the first argument.
 */
object CompatUtils {
    fun getColorCompat(context: Context, id: Int): Int = context.getColorCompat(id)

    fun getColorCompat(resources: Resources, id: Int): Int = resources.getColorCompat(id)

    fun fromHtmlCompat(context: Context, source: String): Spanned = context.fromHtmlCompat(source)
}

typealias ResUtils = CompatUtils

typealias ResourceUtil = CompatUtils
