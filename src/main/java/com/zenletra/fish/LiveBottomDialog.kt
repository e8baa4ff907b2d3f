package com.zenletra.fish

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A dialog of the live room that sits at the bottom of the screen, full width, over its content
 * view. Menus add their options as rows with addOption.
 */
open class LiveBottomDialog(context: Context, layoutId: Int) : Dialog(context) {

    protected val content: View = LayoutInflater.from(context).inflate(layoutId, null)

    init {
        setContentView(content)
        setCanceledOnTouchOutside(true)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /** Adds a row to a menu's option list. */
    protected fun addOption(container: LinearLayout, title: String, action: () -> Unit): TextView {
        val row = TextView(context)
        row.text = title
        row.gravity = Gravity.CENTER
        row.textSize = 16f
        row.setTextColor(Color.parseColor("#333333"))
        row.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (50 * context.resources.displayMetrics.density).toInt())
        row.setOnClickListener { action() }
        container.addView(row)
        return row
    }
}
