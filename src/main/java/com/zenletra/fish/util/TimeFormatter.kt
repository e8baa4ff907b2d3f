package com.zenletra.fish.util

/**
 * Time display through DateUtil. Times are epoch milliseconds; durations are milliseconds shown
 * as mm:ss.
 */
object TimeFormatter {
    val instance: TimeFormatter
        get() = this

    fun format(millis: Long, pattern: String): String = DateUtil.formatMillisWithPattern(millis, pattern)

    /**
     * A duration: 65,000 ms gives "01:05".
     */
    fun format(duration: Long): String = DateUtil.formatDuration(duration)

    fun formatDuration(duration: Long) = format(duration)

    /**
     * The countdown pattern, minutes and seconds.
     */
    fun pattern() = "mm:ss"

    fun formatDateTime(millis: Long) = format(millis, "yyyy-MM-dd HH:mm")

    /**
     * 年月日时分, the form used in live shares: "2021年05月01日20时30分".
     */
    fun formatNYRSF(millis: Long) = format(millis, "yyyy年MM月dd日HH时mm分")

    // The other names callers use for the share time.
    fun formatShareTime(millis: Long) = formatNYRSF(millis)
    fun formatTime(millis: Long) = formatNYRSF(millis)
}
