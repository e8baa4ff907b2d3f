package com.zenletra.fish.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A digit keypad (1-9, 0 and delete) for a six-digit PIN. Every key press reports the whole input
 * so far to the change listener; digits past the sixth are ignored.
 */
class PasswordKeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private var input = ""
    private var listener: ((String) -> Unit)? = null

    init {
        orientation = VERTICAL
        val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE)
        keys.chunked(3).forEach { row ->
            val line = LinearLayout(context)
            row.forEach { key -> line.addView(keyView(key), LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)) }
            addView(line, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    private fun keyView(key: String) = TextView(context).apply {
        text = key
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#333333"))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        if (key.isNotEmpty()) {
            setOnClickListener { press(key) }
        }
    }

    private fun press(key: String) {
        if (key == DELETE) {
            if (input.isEmpty()) return
            input = input.dropLast(1)
        } else {
            if (input.length >= PasswordInputView.LENGTH) return
            input += key
        }
        listener?.invoke(input)
    }

    fun setOnChangeListener(l: (String) -> Unit) {
        listener = l
    }

    /** Starts a new input; the listener is not told. */
    fun clearInput() {
        input = ""
    }

    companion object {
        private const val DELETE = "删除"
    }
}
