package com.zenletra.fish.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Six boxes showing how many digits of a PIN have been typed, one dot per digit; the digits
 * themselves are never shown.
 */
class PasswordInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val cells = List(LENGTH) {
        TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#333333"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            background = GradientDrawable().apply { setStroke(1, Color.parseColor("#DDDDDD")) }
        }
    }

    private var input = ""

    init {
        orientation = HORIZONTAL
        cells.forEach { addView(it, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)) }
    }

    /** The digits typed so far. */
    fun currentInput() = input

    fun setInput(text: String) {
        input = text.take(LENGTH)
        cells.forEachIndexed { index, cell -> cell.text = if (index < input.length) DOT else "" }
    }

    companion object {
        const val LENGTH = 6
        private const val DOT = "●"
    }
}
