/*
 * A centred dialog with three text fields and cancel/confirm buttons. The constructor loads the
 * layout and registers this object as the click listener of both buttons, so one onClick handles
 * every tap. Nothing appears until show() is called. Every tap dismisses the dialog; confirm first
 * hands the fields' texts to the listener.
 */
package com.zenletra.fish

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText

/**
 * Sets stock, price and weight for every SKU at once. Confirm reports the three texts as typed and
 * closes; cancel only closes.
 */
class BatchPriceDialog(activity: Activity, private val listener: BatchPriceListener) : View.OnClickListener {

    /**
     * Created once per BatchPriceDialog and only dismissed, never rebuilt, so showing the same
     * instance again shows the texts left from the last time.
     */
    private val dialog = Dialog(activity, R.style.WGDialog)

    interface BatchPriceListener {
        fun onConfirm(storageNum: String, price: String, weight: String)
    }

    init {
        dialog.setContentView(R.layout.dialog_batch_price)
        dialog.findViewById<View>(R.id.batch_tv_cancel).setOnClickListener(this)
        dialog.findViewById<View>(R.id.batch_tv_confirm).setOnClickListener(this)
    }

    /**
     * Only cancel and confirm are registered, so any id other than confirm is treated as cancel.
     * Both paths end in dismiss; on confirm, the listener runs first.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.batch_tv_confirm) {
            listener.onConfirm(
                    dialog.findViewById<EditText>(R.id.batch_ed_storage).text.toString(),
                    dialog.findViewById<EditText>(R.id.batch_ed_price).text.toString(),
                    dialog.findViewById<EditText>(R.id.batch_ed_weight).text.toString())
        }
        dialog.dismiss()
    }

    fun show() {
        // Window attributes are applied on every show, before dialog.show(). Width is 80% of the
        // screen width, so 1080 px gives 864 px; height wraps the content.
        val window = dialog.window!!
        window.setGravity(Gravity.CENTER)
        val lp = window.attributes
        lp.width = (ScreenUtil.getScreenWidth(dialog.context) * 0.8).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        dialog.show()
    }
}
