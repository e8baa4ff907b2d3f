/*
 * Bottom sheet dialog that lists caller-given text buttons above a cancel button. setButtons
 * inflates one button per string and tags each with its index. Any click reaches onClick, which
 * reports an item's index to the toggle listener and then closes the sheet. show() stretches the
 * window to full width at the bottom of the screen before showing it.
 */
package com.zenletra.common.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.zenletra.common.R
import com.zenletra.fish.CompatUtils

class WGActionSheet(private val context: Context, private val typeface: Typeface? = null) : View.OnClickListener {
	private val dialog: Dialog = Dialog(context, R.style.WGActionSheet)
	private val inflater: LayoutInflater = LayoutInflater.from(context)
	private val buttons = ArrayList<TextView>()
	private val orangeColor: Int = CompatUtils.getColorCompat(context.resources, R.color.wg_color_text_orange)
	private val lightGrayColor: Int = CompatUtils.getColorCompat(context.resources, R.color.wg_color_gray_light)
	private val blackColor: Int = CompatUtils.getColorCompat(context.resources, R.color.wg_color_black)
	private var listener: SwitchCallbacks.OnToggleListener? = null
	
	enum class Type {
		Normal,
		Warning,
		Disable
	}

	init {
		dialog.setContentView(R.layout.layout_actionsheet)
		dialog.findViewById<TextView>(R.id.action_sheet_cancel).setOnClickListener(this)

		if (typeface != null) {
			dialog.findViewById<TextView>(R.id.action_sheet_cancel).typeface = typeface
		}
	}

	/**
	 * Only views with the action_sheet_btn id and an Int tag reach the listener, as
	 * onToggle(index, false). The cancel button and anything else just close the sheet.
	 */
	override fun onClick(v: View) {
		if (v.id == R.id.action_sheet_btn && listener != null) {
			val tag = v.tag
			if (tag is Int) {
				listener?.onToggle(tag, false)
			}
		}

		dismiss()
	}

	/**
	 * Calling this again clears the earlier buttons, so the sheet shows only the latest array. The
	 * type styles only the last button: Warning turns it orange, and Disable greys it and removes
	 * its listener, so tapping it neither reports nor closes. For ["Edit", "Delete"] with Warning,
	 * Delete is orange and reports index 1.
	 */
	fun setButtons(btnTextArr: Array<String>, listener: SwitchCallbacks.OnToggleListener,
							title: String, type: Type): WGActionSheet {
		this.listener = listener
		buttons.clear()
		dialog.findViewById<LinearLayout>(R.id.action_sheet_ly).removeAllViews()

		if (!TextUtils.isEmpty(title)) {
			dialog.findViewById<TextView>(R.id.action_sheet_title).text = title
			dialog.findViewById<TextView>(R.id.action_sheet_title).visibility = View.VISIBLE
		} else {
			dialog.findViewById<TextView>(R.id.action_sheet_title).visibility = View.GONE
		}

		val length = btnTextArr.size
		for (i in 0 until length) {
			val str = btnTextArr[i]
			val button = inflater.inflate(R.layout.item_actionsheet,
					dialog.findViewById<LinearLayout>(R.id.action_sheet_ly), false) as TextView
			button.text = str
			// The index tag is what onClick hands back, so the listener maps it to a position in
			// btnTextArr.
			button.tag = i
			button.setOnClickListener(this)
			if (typeface != null) {
				button.typeface = typeface
			}
			if (i == btnTextArr.size - 1) {
				if (type == Type.Warning) {
					button.setTextColor(orangeColor)
				} else if (type == Type.Disable) {
					button.setTextColor(lightGrayColor)
					button.setOnClickListener(null)
				}
			}

			dialog.findViewById<LinearLayout>(R.id.action_sheet_ly).addView(button)
			buttons.add(button)
		}

		return this
	}

	fun show() {
		if (!dialog.isShowing) {
			val window = dialog.window!!
			window.setGravity(Gravity.BOTTOM)
			val lp = window.attributes
			lp.width = WindowManager.LayoutParams.MATCH_PARENT
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT
			window.attributes = lp
			dialog.show()
		}
	}

	fun dismiss() {
		dialog.dismiss()
	}

	// The other names callers use: setItems defaults to no title and the Normal type.
	fun setItems(btnTextArr: Array<String>, listener: SwitchCallbacks.OnToggleListener, title: String = "",
				 type: Type = Type.Normal): WGActionSheet = setButtons(btnTextArr, listener, title, type)
	fun display() = show()
}
