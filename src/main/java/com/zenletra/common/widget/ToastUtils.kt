/*
 * Shows short messages through one Toast kept in the companion, built from either text or a string
 * resource. The public entry points do nothing when the context is null. Otherwise the matching
 * display path creates the toast on first use and centers it. Later calls only swap its text and
 * duration, then show it again.
 */
package com.zenletra.common.widget

import android.content.Context
import android.view.Gravity
import android.widget.Toast

class ToastUtils {
    companion object {

        // A single toast is reused so that new messages replace the shown one
        private var toast: Toast? = null

        fun showText(context: Context?, text: String?, duration: Int = Toast.LENGTH_SHORT) {
            if (context != null) {
                displayText(context, text, duration)
            }
        }

        fun showResId(context: Context?, resId: Int, duration: Int = Toast.LENGTH_SHORT) {
            if (context != null) {
                displayResId(context, resId, duration)
            }
        }

        private fun displayText(context: Context, text: String?, duration: Int) {
            if (toast == null) {
                // Building from the application context keeps the cached toast from holding the
                // caller's own context.
                toast = Toast.makeText(context.applicationContext, text, duration)
                toast?.setGravity(Gravity.CENTER, 0, 0)
            } else {
                // Gravity is only set when the toast is created; the reused toast keeps the
                // centered position.
                toast?.setText(text)
                toast?.setDuration(duration)
            }
            toast?.show()
        }

        private fun displayResId(context: Context, resId: Int, duration: Int) {
            if (toast == null) {
                toast = Toast.makeText(context.applicationContext, resId, duration)
                toast?.setGravity(Gravity.CENTER, 0, 0)
            } else {
                toast?.setText(resId)
                toast?.setDuration(duration)
            }
            toast?.show()
        }
    }

}
