package com.zenletra.fish.widget

import android.content.Context
import com.bigkoo.pickerview.OptionsPickerView

/**
 * Builds an OptionsPickerView of one column (names) or three linked columns (setData). The listener
 * gets the chosen index in each column (0 for columns not shown).
 */
class OptionPicker<T> {

    interface OnOptionSelectedListener {
        fun onOptionSelected(options1: Int, options2: Int, options3: Int)
    }

    private var context: Context? = null
    private var options1: List<Any?> = emptyList()
    private var options2: List<List<Any?>>? = null
    private var options3: List<List<List<Any?>>>? = null
    private var listener: OnOptionSelectedListener? = null

    /** One column of names. */
    fun build(context: Context, names: List<String>): OptionPicker<T> {
        this.context = context
        options1 = names
        options2 = null
        options3 = null
        return this
    }

    fun create(context: Context, names: List<String>) = build(context, names)

    /** Three linked columns: options2[i] follows options1[i], options3[i][j] follows options2[i][j]. */
    fun setData(context: Context, options1: List<T>, options2: List<List<T>>, options3: List<List<List<T>>>): OptionPicker<T> {
        this.context = context
        this.options1 = options1
        this.options2 = options2
        this.options3 = options3
        return this
    }

    fun setOnOptionSelectedListener(listener: OnOptionSelectedListener): OptionPicker<T> {
        this.listener = listener
        return this
    }

    fun setListener(listener: OnOptionSelectedListener) = setOnOptionSelectedListener(listener)

    fun build(): OptionsPickerView<T> {
        val picker = OptionsPickerView.Builder(context!!) { o1, o2, o3, _ ->
            listener?.onOptionSelected(o1, o2, o3)
        }.build<T>()
        picker.setPicker(options1, options2, options3)
        return picker
    }

    fun create() = build()
}

/** A one-column picker when no item type is given. */
fun OptionPicker(): OptionPicker<Any> = OptionPicker<Any>()
