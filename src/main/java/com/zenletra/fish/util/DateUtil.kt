/*
 * Converts timestamps and durations into display strings for the app's Chinese UI. Shared
 * SimpleDateFormat instances are created once in the default locale and exposed through getters
 * for formatMillis, while formatMillisWithPattern builds a new formatter on each call.
 * formatRelativeTime measures age against AppConfig.serverTime rather than the device clock. Once
 * the gap reaches six days, it switches to the month-day or the full Chinese date pattern.
 */
package com.zenletra.fish.util

import com.zenletra.network.AppConfig
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateUtil {

    companion object {

        private const val ONE = 1
        private const val MILLIS_PER_SECOND = 1000
        /**
         * Derived lengths are 60,000 ms per minute, 3,600,000 per hour and 86,400,000 per day, and
         * the relative-time thresholds compare against these.
         */
        private var MINUTE_MILLIS = ONE * 60 * MILLIS_PER_SECOND
        private var HOUR_MILLIS = MINUTE_MILLIS * 60
        private var DAY_MILLIS = HOUR_MILLIS * 24

        fun getMinuteMillis() = MINUTE_MILLIS
        fun getHourMillis() = HOUR_MILLIS
        fun getDayMillis() = DAY_MILLIS

        private val MONTH_NAMES = arrayOf("Jan.", "Feb.", "Mar.", "Apr.", "May.", "Jun.", "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec.")

        private val monthDayFormat = SimpleDateFormat("MM月dd日", Locale.getDefault())
        fun getMonthDayFormat() = monthDayFormat

        private val chineseDateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        fun getChineseDateFormat() = chineseDateFormat

        private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        fun getIsoDateFormat() = isoDateFormat

        private val dotDateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        fun getDotDateFormat() = dotDateFormat

        private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        fun getDateTimeFormat() = dateTimeFormat

        private val monthFormat = SimpleDateFormat("M月", Locale.getDefault())
        private val minuteSecondFormat = SimpleDateFormat("mm:ss", Locale.getDefault())

        fun getMinuteSecondFormat() = minuteSecondFormat

        fun formatMonthDay(time: Long): String {
            // Uses the full yyyy-MM-dd HH:mm:ss pattern, so the result includes the year and the
            // time of day.
            return formatMillis(time, getDateTimeFormat())
        }

        /**
         * 时间戳转换为相对当前的时间，单位秒
         * @param mills 时间戳，单位秒
         */
        fun formatRelativeTime(mills: Long): String {
            // 服务器时间，单位为秒
            val time = AppConfig.serverTime / 1000
            // serverTime is in milliseconds and mills in seconds, so both are brought to seconds,
            // subtracted, then scaled back to ms. Example: a stamp 90 s old gives 90,000, which is
            // under an hour and prints 90,000 / 60,000 = 1 as 1分钟前. A stamp later than server time
            // gives a negative interval and prints 刚刚.
            val interval: Long = (time - mills) * 1000
            return when {
                interval < getMinuteMillis() -> "刚刚"
                interval < getHourMillis() -> "${interval / DateUtil.getMinuteMillis()}分钟前"
                interval < getDayMillis() -> "${interval / DateUtil.getHourMillis()}小时前"
                interval < getDayMillis() * 6 -> "${interval / DateUtil.getDayMillis()}天前"
                else -> {
                    /**
                     * 判断当前时间与传入时间是不是同一年
                     */
                    val calendar = Calendar.getInstance()
                    calendar.time = Date(time * DateUtil.MILLIS_PER_SECOND)
                    val otherCalendar = Calendar.getInstance()
                    otherCalendar.time = Date(mills * DateUtil.MILLIS_PER_SECOND)
                    // Years are compared in the default time zone: a stamp at least six days old
                    // prints as MM月dd日 if it falls in the current year, and as yyyy年MM月dd日
                    // otherwise.
                    if (calendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR)) {
                        formatMillis(mills * DateUtil.MILLIS_PER_SECOND, getMonthDayFormat())
                    } else {
                        formatMillis(mills * DateUtil.MILLIS_PER_SECOND, getChineseDateFormat())
                    }
                }
            }
        }

        fun formatMillis(millis: Long, format: SimpleDateFormat): String {
            return format.format(Date(millis))
        }

        fun formatMillisWithPattern(millis: Long, pattern: String): String {
            // The Long is passed to Format.format as a Number, which DateFormat treats as epoch
            // milliseconds.
            return SimpleDateFormat(pattern, Locale.getDefault()).format(millis)
        }

        fun formatDuration(duration: Long): String {
            if (duration <= 0) {
                return "00:00"
            }
            // The duration is in milliseconds and is printed as total minutes and seconds.
            val totalSeconds = duration / MILLIS_PER_SECOND
            // Minutes are not wrapped at 60: 125,000 ms gives 02:05 and 3,725,000 ms gives 62:05.
            return String.format(Locale.getDefault(), "%02d:%02d", totalSeconds / 60, totalSeconds % 60)
        }

    }

}
