package com.zenletra.fish.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Texts with one coloured part.
 */
object TextStyler {

    /** prefix + value + suffix, with value drawn in color. */
    fun styled(prefix: String, value: String, suffix: String, color: Int): CharSequence {
        val builder = SpannableStringBuilder(prefix)
        val start = builder.length
        builder.append(value)
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(suffix)
        return builder
    }
}
