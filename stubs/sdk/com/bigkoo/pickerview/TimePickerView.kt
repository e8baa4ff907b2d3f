// Stand-in for Android-PickerView's TimePickerView (com.contrarywind:Android-PickerView /
// com.bigkoo:pickerview, not served): a bottom dialog with a wheel for each shown part of a date
// (year, month, day, hour, minute, second, chosen by setType), a cancel and a confirm button.
// Confirm hands the chosen date to the OnTimeSelectListener.
package com.bigkoo.pickerview

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import java.util.Calendar
import java.util.Date

/**
 * Builds a bottom dialog of six NumberPicker wheels, one for each part of a date. Their ranges,
 * start values, labels and visibility are set once in init from the builder. Changing the year or
 * month resets the day wheel's maximum to that month's length. Confirm turns the wheel values into
 * a Date through selectedDate and hands it to the listener.
 */
class TimePickerView private constructor(private val builder: Builder) {

    fun interface OnTimeSelectListener {
        fun onTimeSelect(date: Date, v: View?)
    }

    class Builder(internal val context: Context, internal val listener: OnTimeSelectListener) {
        internal var startYear = 1900
        internal var endYear = 2100
        internal var type = booleanArrayOf(true, true, true, false, false, false)
        internal var date: Calendar = Calendar.getInstance()
        internal var rangeStart: Calendar? = null
        internal var rangeEnd: Calendar? = null
        internal var labels: Array<out String> = emptyArray()

        fun setRange(startYear: Int, endYear: Int) = apply { this.startYear = startYear; this.endYear = endYear }
        fun setType(type: BooleanArray) = apply { this.type = type }
        fun setDate(date: Calendar) = apply { this.date = date }
        fun build() = TimePickerView(this)

        /** Dates before start or after end can't be chosen; the wheels start at start. */
        fun setRangDate(start: Calendar, end: Calendar) = apply {
            rangeStart = start
            rangeEnd = end
            startYear = start.get(Calendar.YEAR)
            endYear = end.get(Calendar.YEAR)
            date = start
        }

        /** The unit shown after each wheel's values (year, month, day, hour, minute, second). */
        fun setLabel(vararg labels: String) = apply { this.labels = labels }
    }

    private val dialog = Dialog(builder.context)

    // Year, month, day, hour, minute, second.
    private val wheels = List(6) { NumberPicker(builder.context) }

    init {
        val context = builder.context
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val bar = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        bar.addView(button("取消") { dismiss() })
        bar.addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
        bar.addView(button("确定") { v ->
            builder.listener.onTimeSelect(selectedDate(), v)
            dismiss()
        })
        root.addView(bar)
        val row = LinearLayout(context)
        val now = builder.date
        val ranges = listOf(
                builder.startYear to builder.endYear, 1 to 12, 1 to 31, 0 to 23, 0 to 59, 0 to 59)
        val values = listOf(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND))
        wheels.forEachIndexed { i, wheel ->
            wheel.minValue = ranges[i].first
            wheel.maxValue = ranges[i].second
            wheel.value = values[i].coerceIn(wheel.minValue, wheel.maxValue)
            builder.labels.getOrNull(i)?.takeIf { it.isNotEmpty() }?.let { label ->
                wheel.setFormatter { value -> value.toString() + label }
            }
            wheel.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            wheel.visibility = if (builder.type.getOrElse(i) { false }) View.VISIBLE else View.GONE
            row.addView(wheel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        // The day wheel follows the length of the chosen month.
        wheels[0].setOnValueChangedListener { _, _, _ -> fitDays() }
        wheels[1].setOnValueChangedListener { _, _, _ -> fitDays() }
        fitDays()
        root.addView(row)
        dialog.setContentView(root)
        dialog.window?.setGravity(Gravity.BOTTOM)
    }

    private fun button(label: String, onClick: (View) -> Unit) = TextView(builder.context).apply {
        text = label
        setPadding(40, 30, 40, 30)
        setOnClickListener { onClick(it) }
    }

    private fun fitDays() {
        val month = Calendar.getInstance().apply {
            clear()
            set(wheels[0].value, wheels[1].value - 1, 1)
        }
        wheels[2].maxValue = month.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /** The chosen date; parts without a wheel are their first value (January, the 1st, 00:00:00). */
    fun selectedDate(): Date {
        val shown = builder.type
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(
                wheels[0].value,
                if (shown.getOrElse(1) { false }) wheels[1].value - 1 else 0,
                if (shown.getOrElse(2) { false }) wheels[2].value else 1,
                if (shown.getOrElse(3) { false }) wheels[3].value else 0,
                if (shown.getOrElse(4) { false }) wheels[4].value else 0,
                if (shown.getOrElse(5) { false }) wheels[5].value else 0)
        // In this stub, setRangDate limits only the year wheel, so a month, day or time outside
        // the range can still be picked; such a choice is replaced here by the range start or end.
        // The library instead narrows the month, day and time wheels at the ends of the range.
        builder.rangeStart?.let { if (calendar.before(it)) return it.time }
        builder.rangeEnd?.let { if (calendar.after(it)) return it.time }
        return calendar.time
    }

    /** Moves the wheels to this date. */
    fun setDate(date: Calendar) {
        wheels[0].value = date.get(Calendar.YEAR).coerceIn(wheels[0].minValue, wheels[0].maxValue)
        wheels[1].value = date.get(Calendar.MONTH) + 1
        fitDays()
        wheels[2].value = date.get(Calendar.DAY_OF_MONTH).coerceAtMost(wheels[2].maxValue)
        wheels[3].value = date.get(Calendar.HOUR_OF_DAY)
        wheels[4].value = date.get(Calendar.MINUTE)
        wheels[5].value = date.get(Calendar.SECOND)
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
