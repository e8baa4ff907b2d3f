package com.zenletra.fish.util

import java.text.DecimalFormat

/**
 * Prices arrive in cents; callers divide by 100 and format the yuan value with two decimals, so
 * 1999 / 100f prints "19.99" and 1500 / 100f prints "15.00". Every accessor returns the same
 * shared format.
 */
object PriceFormatter {
    private val twoDecimals = DecimalFormat("0.00")

    @get:JvmName("defaultFormatterValue")
    val defaultFormatter: DecimalFormat
        get() = twoDecimals

    val current: DecimalFormat
        get() = twoDecimals

    fun getDefaultFormatter(): DecimalFormat = twoDecimals

    // The other names callers use for the same format.
    fun defaultFormatter(): DecimalFormat = twoDecimals
    fun formatter(): DecimalFormat = twoDecimals
    fun getFormatter(): DecimalFormat = twoDecimals
    fun priceFormat(): DecimalFormat = twoDecimals
    fun getPriceFormat(): DecimalFormat = twoDecimals
    fun decimalFormat(): DecimalFormat = twoDecimals
    fun get(): DecimalFormat = twoDecimals

    object FormatHolder {
        fun formatter(): DecimalFormat = twoDecimals
        fun decimalFormat(): DecimalFormat = twoDecimals
    }

    /**
     * A cent amount as yuan with the sign: 12345 gives "￥123.45".
     */
    fun formatYuan(cents: Long): String {
        return "￥" + twoDecimals.format(cents / 100.0)
    }

    /**
     * A cent amount in yuan, shortened to 万 from ten thousand yuan up: 12345 gives "123.45",
     * 123456789 gives "123.46万".
     */
    fun formatCompact(cents: Long): String {
        val yuan = cents / 100.0
        return if (yuan >= 10000) twoDecimals.format(yuan / 10000) + "万" else twoDecimals.format(yuan)
    }
}
