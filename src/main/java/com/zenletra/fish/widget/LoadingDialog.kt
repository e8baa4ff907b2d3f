/*
 * A blocking progress dialog that is 80% of the screen wide and cannot be cancelled. It is built
 * once from a fixed layout; show() applies the size and the pending message each time it opens,
 * and dismiss() is the only way to close it.
 */
package com.zenletra.fish.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import com.zenletra.common.base.WGBaseActivity
import com.zenletra.fish.R
import com.zenletra.fish.ScreenUtil

class LoadingDialog(private val context: Context) {

    /**
     * One dialog instance is reused across every show/dismiss cycle.
     */
    private val dialog = Dialog(context, R.style.WGDialog)

    @StringRes
    private var messageResId = 0
    /**
     * This is read only inside show(), so a change made while the dialog is open appears at the
     * next show.
     */
    private var message: String? = null

    init {
        dialog.setContentView(R.layout.layout_progress_dialog)
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun show() {
        if (!dialog.isShowing) {
            // A dialog cannot attach to the window of a destroyed activity, so showing is skipped
            // instead.
            if (context is WGBaseActivity && context.isActivityDestroyed) return
            val window = dialog.window
            window.setGravity(Gravity.CENTER)
            val lp = window.attributes
            // For example, a 1080 px wide screen gives 864 px.
            lp.width = (ScreenUtil.getScreenWidth(context) * 0.8).toInt()
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
            if (messageResId > 0)
                dialog.findViewById<TextView>(R.id.dialog_message).setText(messageResId)
            else if (!message.isNullOrEmpty()) {
                dialog.findViewById<TextView>(R.id.dialog_message).text = message
            }
            // Back presses and outside taps do not close it, so callers must always call
            // dismiss().
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
