package com.zenletra.fish.util

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText

/**
 * Input filters added to an EditText's existing ones (so a maxLength from the layout stays).
 */
object InputUtils {
    /**
     * Amounts in yuan: at most two digits after the decimal point, so "12.345" cannot be typed.
     */
    fun limitDecimalInput(editText: EditText) {
        editText.filters = editText.filters + InputFilter { source, start, end, dest, dstart, dend ->
            val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) +
                    dest.subSequence(dend, dest.length)
            val point = result.indexOf('.')
            if (point >= 0 && result.length - point - 1 > 2) "" else null
        }
    }

    fun limitPriceInput(editText: EditText) = limitDecimalInput(editText)

    /**
     * Names keep letters (Chinese included) and digits; spaces, symbols and emoji are dropped as
     * they are typed.
     */
    fun filterName(editText: EditText) {
        editText.filters = editText.filters + InputFilter { source, start, end, _: Spanned, _, _ ->
            val kept = source.subSequence(start, end).filter { Character.isLetterOrDigit(it) }
            if (kept.length == end - start) null else kept
        }
    }
}
