/*
 * Two-button confirm dialog configured through setters whose values reach the views only when
 * show() runs. Button clicks go to onClick, which looks up a listener registered for that button's
 * view id, calls it and then dismisses. show() does nothing if the dialog is already showing or
 * the host WGBaseActivity is destroyed. Otherwise it sizes the window to 80% of the screen width
 * and fills in the title, message, divider and buttons.
 */
package com.zenletra.common.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.zenletra.common.R
import com.zenletra.common.base.WGBaseActivity
import com.zenletra.fish.ScreenUtil

open class WGDialog(private val context: Context) : View.OnClickListener {
	enum class Item {
		LEFT,
		RIGHT
	}

	private var title: String? = null
	private var message: String? = null
	private var messageRes: Int = 0
	private var leftText: String? = null
	private var rightText: String? = null
	/**
	 * Passed as the second argument to every button listener. No member here assigns it, so
	 * listeners receive false.
	 */
	private var resultValue: Boolean = false
	/**
	 * Created once in the constructor, so one WGDialog shows the same window each time.
	 */
	private val dialog: Dialog = Dialog(context, R.style.WGDialog)
	private var dividerVisible = true
	private var gravity: Int = Gravity.CENTER
	/**
	 * Keyed by button view id, so onClick can find a listener from the clicked view.
	 */
	private val listeners = SparseArray<SwitchCallbacks.OnToggleListener>()

	init {
		dialog.setContentView(R.layout.layout_custom_dialog)
		dialog.findViewById<TextView>(R.id.dialog_btn_right).setOnClickListener(this)
		dialog.findViewById<TextView>(R.id.dialog_btn_left).setOnClickListener(this)
	}

	fun setTitle(title: String?) {
		this.title = title
	}

	fun setMessage(message: String?) {
		this.message = message
	}

	fun setMessageRes(messageRes: Int) {
		this.messageRes = messageRes
	}

	fun setLeftText(leftText: String?) {
		this.leftText = leftText
	}

	fun setRightText(rightText: String?) {
		this.rightText = rightText
	}

	override fun onClick(v: View) {
		// The first argument is always 0. A button with no registered listener still closes the
		// dialog.
		listeners[v.id]?.onToggle(0, resultValue)
		dismiss()
	}

	fun show() {
		if (dialog.isShowing) {
			return
		}
		if (context is WGBaseActivity && context.isActivityDestroyed) {
			return
		}

		val window = dialog.window!!
		window.setGravity(gravity)
		val lp = window.attributes
		// On a screen 1080 px wide this gives 864 px, and the height follows the content.
		lp.width = (ScreenUtil.getScreenWidth(context) * 0.8).toInt()
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT
		window.attributes = lp

		if (!title.isNullOrEmpty()) {
			val textView = dialog.findViewById<TextView>(R.id.dialog_title)
			textView.text = title
			textView.visibility = View.VISIBLE
		} else {
			dialog.findViewById<TextView>(R.id.dialog_title).visibility = View.GONE
		}

		// A positive string resource wins over message text. With neither, the message view is
		// hidden.
		if (messageRes > 0) {
			dialog.findViewById<TextView>(R.id.dialog_message).setText(messageRes)
			dialog.findViewById<TextView>(R.id.dialog_message).visibility = View.VISIBLE
		} else if (!message.isNullOrEmpty()) {
			val textView = dialog.findViewById<TextView>(R.id.dialog_message)
			textView.text = message
			textView.visibility = View.VISIBLE
		} else {
			dialog.findViewById<TextView>(R.id.dialog_message).visibility = View.GONE
		}

		dialog.findViewById<View>(R.id.dialog_divider).visibility = if (dividerVisible) View.VISIBLE else View.GONE

		// An empty text leaves the button's visibility as the layout set it. The spacer is shown
		// only alongside the left button.
		if (!TextUtils.isEmpty(leftText)) {
			val textView = dialog.findViewById<TextView>(R.id.dialog_btn_left)
			textView.text = leftText
			textView.visibility = View.VISIBLE
			dialog.findViewById<View>(R.id.dialog_space).visibility = View.VISIBLE
		}
		if (!TextUtils.isEmpty(rightText)) {
			val textView = dialog.findViewById<TextView>(R.id.dialog_btn_right)
			textView.text = rightText
			textView.visibility = View.VISIBLE
		}

		dialog.show()
	}

	fun getRightButton(): TextView {
		return dialog.findViewById(R.id.dialog_btn_right)

	}

	fun dismiss() {
		dialog.dismiss()
	}

	fun setOnCancelListener(listener: DialogInterface.OnCancelListener) {
		dialog.setOnCancelListener(listener)
	}

	/**
	 * SparseArray.append falls back to put for an existing key, so registering the same button
	 * again replaces its listener.
	 */
	fun setButtonListener(which: Item, listener: SwitchCallbacks.OnToggleListener) {
		when(which) {
			WGDialog.Item.LEFT -> {
				listeners.append(dialog.findViewById<TextView>(R.id.dialog_btn_left).id, listener)
			}
			WGDialog.Item.RIGHT -> {
				listeners.append(dialog.findViewById<TextView>(R.id.dialog_btn_right).id, listener)
			}
		}
	}

	fun setCancelable(cancelable: Boolean) {
		dialog.setCancelable(cancelable)
	}

	/**
	 * Style 1 is the plain look without the divider line; any other value keeps it.
	 */
	fun setStyle(style: Int) {
		dividerVisible = style != 1
	}

	/**
	 * The right button's text colour. show() only sets its text, so the colour stays.
	 */
	fun setConfirmColor(color: Int) {
		// The button exists from init, so the colour applies at once, even before show().
		getRightButton().setTextColor(color)
	}

	fun setGravity(gravity: Int) {
		this.gravity = gravity
	}

	/**
	 * The dialog closes by itself this many milliseconds after it is shown.
	 */
	fun setDuration(duration: Long) {
		// The countdown restarts on each show and is posted on the window's decor view. This
		// replaces any show listener set earlier.
		dialog.setOnShowListener { dialog.window?.decorView?.postDelayed({ dismiss() }, duration) }
	}

	/**
	 * The setter gets a different JVM name because setCancelable(Boolean) above already has that
	 * signature.
	 */
	@set:JvmName("setCancelableValue")
	var isCancelable: Boolean = true
		set(value) {
			field = value
			// Only the dialog's cancelable flag changes here, and the stored field is what the
			// getter returns.
			setCancelable(value)
		}

	// The other names callers use for the members above.
	fun setContent(message: String?) = setMessage(message)
	fun setTitleText(title: String?) = setTitle(title)
	fun setConfirmText(rightText: String?) = setRightText(rightText)
	fun setPositiveText(rightText: String?) = setRightText(rightText)
	fun setRightButtonText(rightText: String?) = setRightText(rightText)
	fun setRightButton(rightText: String?) = setRightText(rightText)
	fun setConfirmButton(rightText: String?) = setRightText(rightText)
	fun setNegativeText(leftText: String?) = setLeftText(leftText)
	fun setCancelText(leftText: String?) = setLeftText(leftText)
	fun setLeftButtonText(leftText: String?) = setLeftText(leftText)
	fun setLeftButton(leftText: String?) = setLeftText(leftText)
	fun setItemListener(which: Item, listener: SwitchCallbacks.OnToggleListener) = setButtonListener(which, listener)
	fun setOnItemClickListener(which: Item, listener: SwitchCallbacks.OnToggleListener) = setButtonListener(which, listener)
	fun setItemClickListener(which: Item, listener: SwitchCallbacks.OnToggleListener) = setButtonListener(which, listener)
	fun setActionListener(which: Item, listener: SwitchCallbacks.OnToggleListener) = setButtonListener(which, listener)
	fun setListener(which: Item, listener: SwitchCallbacks.OnToggleListener) = setButtonListener(which, listener)
	fun setItem(which: Item, listener: SwitchCallbacks.OnToggleListener) = setButtonListener(which, listener)
	fun setCancelListener(listener: DialogInterface.OnCancelListener) = setOnCancelListener(listener)
	fun setPositiveColor(color: Int) = setConfirmColor(color)
	fun setType(style: Int) = setStyle(style)
	fun setMode(style: Int) = setStyle(style)
	/**
	 * These wrappers go through the same already-showing and destroyed-activity checks as show().
	 */
	fun showDialog() = show()
	fun display() = show()
}
