package com.zenletra.fish

import java.util.Locale

/**
 * Counts and names as the live screens show them: counts from ten thousand up in 万 with one
 * decimal (12,345 gives "1.2万"), long names cut to a number of characters with "...".
 */
object LikeCountFormatter {
    fun format(count: Long): String {
        return if (count >= 10000) String.format(Locale.getDefault(), "%.1f万", count / 10000.0) else count.toString()
    }

    fun format(count: Int) = format(count.toLong())

    fun formatLikeCount(count: Long) = format(count)

    fun formatLikeCount(count: Int) = format(count.toLong())

    /**
     * "ABCDEFGHIJ" with 8 gives "ABCDEFGH..."; null gives "".
     */
    fun truncate(text: String?, maxLength: Int): String {
        if (text == null) {
            return ""
        }
        return if (text.length > maxLength) text.substring(0, maxLength) + "..." else text
    }

    fun format(text: String?, maxLength: Int) = truncate(text, maxLength)
}
