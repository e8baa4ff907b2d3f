// Stand-in for Android-PickerView's OptionsPickerView (com.contrarywind:Android-PickerView /
// com.bigkoo:pickerview, not served): a bottom dialog with up to three linked wheels (the second
// and third follow the choice in the one before), a title, a cancel and a confirm button. Confirm
// hands the chosen indexes to the OnOptionsSelectListener.
package com.bigkoo.pickerview

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

/**
 * Builds a bottom dialog from three Android NumberPicker wheels, unlike the library, which draws
 * its own wheel views. setPicker fills the wheels from the lists it is given. Changing the first
 * wheel refills the second and third from the nested lists, and changing the second wheel refills
 * the third. A level whose list is null is hidden. The builder's settings are read once in init,
 * so they must be set before build. Confirm passes the three wheel values to the listener and
 * closes the dialog.
 */
class OptionsPickerView<T> private constructor(private val builder: Builder) {

    fun interface OnOptionsSelectListener {
        fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
    }

    class Builder(internal val context: Context, internal val listener: OnOptionsSelectListener) {
        internal var title = ""
        internal var titleColor = Color.BLACK
        internal var submitColor = Color.BLACK
        internal var cancelColor = Color.BLACK
        internal var titleBgColor = Color.WHITE
        internal var subCalSize = 16
        internal var contentSize = 18
        internal var titleSize = 18
        internal var option1 = 0
        internal var option2 = 0
        internal var option3 = 0

        fun setTitleText(text: String) = apply { title = text }
        fun setTitleColor(color: Int) = apply { titleColor = color }
        fun setSubmitColor(color: Int) = apply { submitColor = color }
        fun setCancelColor(color: Int) = apply { cancelColor = color }
        fun setSubCalSize(size: Int) = apply { subCalSize = size }
        fun setContentTextSize(size: Int) = apply { contentSize = size }
        fun setTitleSize(size: Int) = apply { titleSize = size }
        fun setTitleBgColor(color: Int) = apply { titleBgColor = color }
        fun setSelectOptions(o1: Int, o2: Int = 0, o3: Int = 0) = apply { option1 = o1; option2 = o2; option3 = o3 }
        fun <T> build(): OptionsPickerView<T> = OptionsPickerView(this)
    }

    private var options1: List<Any?> = emptyList()
    private var options2: List<List<Any?>>? = null
    private var options3: List<List<List<Any?>>>? = null
    private val dialog = Dialog(builder.context)
    private val wheels = List(3) { NumberPicker(builder.context) }

    init {
        val context = builder.context
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val bar = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(builder.titleBgColor)
        }
        bar.addView(button("取消", builder.cancelColor) { dismiss() })
        bar.addView(TextView(context).apply {
            text = builder.title
            gravity = Gravity.CENTER
            setTextColor(builder.titleColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleSize.toFloat())
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(button("确定", builder.submitColor) { v ->
            builder.listener.onOptionsSelect(wheels[0].value, wheels[1].value, wheels[2].value, v)
            dismiss()
        })
        root.addView(bar)
        val row = LinearLayout(context)
        wheels.forEach { wheel ->
            wheel.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            row.addView(wheel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        wheels[0].setOnValueChangedListener { _, _, _ -> fill(1, 0); fill(2, 0) }
        wheels[1].setOnValueChangedListener { _, _, _ -> fill(2, 0) }
        root.addView(row)
        dialog.setContentView(root)
        dialog.window?.setGravity(Gravity.BOTTOM)
    }

    private fun button(label: String, color: Int, onClick: (View) -> Unit) = TextView(builder.context).apply {
        text = label
        setTextColor(color)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.subCalSize.toFloat())
        setPadding(40, 30, 40, 30)
        setOnClickListener { onClick(it) }
    }

    /** The items of wheel [level] under the current choice of the wheels before it. */
    private fun itemsOf(level: Int): List<Any?> = when (level) {
        0 -> options1
        1 -> options2?.getOrNull(wheels[0].value) ?: emptyList()
        else -> options3?.getOrNull(wheels[0].value)?.getOrNull(wheels[1].value) ?: emptyList()
    }

    private fun fill(level: Int, selected: Int) {
        val wheel = wheels[level]
        val labels = itemsOf(level).map { it.toString() }
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = maxOf(labels.size - 1, 0)
        if (labels.isNotEmpty()) wheel.displayedValues = labels.toTypedArray()
        wheel.value = selected.coerceIn(0, wheel.maxValue)
        wheel.visibility = when {
            level == 1 && options2 == null -> View.GONE
            level == 2 && options3 == null -> View.GONE
            else -> View.VISIBLE
        }
    }

    fun setPicker(o1: List<Any?>) = setPicker(o1, null, null)

    fun setPicker(o1: List<Any?>, o2: List<List<Any?>>?) = setPicker(o1, o2, null)

    fun setPicker(o1: List<Any?>, o2: List<List<Any?>>?, o3: List<List<List<Any?>>>?) {
        options1 = o1
        options2 = o2
        options3 = o3
        fill(0, builder.option1)
        fill(1, builder.option2)
        fill(2, builder.option3)
    }

    fun setSelectOptions(o1: Int, o2: Int = 0, o3: Int = 0) {
        fill(0, o1)
        fill(1, o2)
        fill(2, o3)
    }

    fun show() {
        dialog.show()
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun isShowing() = dialog.isShowing
}
