package com.zenletra.fish.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A one-line text that scrolls sideways (marquee) while startScroll is in force, for text too long
 * for its width.
 */
class MarqueeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var scrolling = false

    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
    }

    /** True when the text is wider than the room the view gives it. */
    val isOverFlowed: Boolean
        get() = paint.measureText(text?.toString() ?: "") > width - paddingLeft - paddingRight

    fun startScroll() {
        scrolling = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
        isSelected = true
    }

    fun stopScroll() {
        scrolling = false
        isSelected = false
        ellipsize = TextUtils.TruncateAt.END
    }

    fun isScrolling() = scrolling

    // A marquee runs only in a focused or selected view; this one runs whenever it is scrolling.
    override fun isFocused() = scrolling || super.isFocused()
}
