/*
 * Bottom, full-width action sheet of share targets shown over the given activity. Setters return
 * the instance so mode and item listener can be chained before `show()`. The cancel button and a
 * back or outside cancel both end the host activity. Every other item forwards its view to the
 * item listener, which tells targets apart by `v.id`, and then closes the sheet.
 */
package com.zenletra.fish.share

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zenletra.fish.R
import com.zenletra.fish.mine.AccountManager

class ShareSheetDialog(val activity: Activity) : View.OnClickListener {

    private val dialog: Dialog = Dialog(activity, R.style.WGActionSheet).also {
        it.setContentView(R.layout.layout_share_sheet)
        it.findViewById<TextView>(R.id.share_tv_cancel).setOnClickListener(this)
        it.findViewById<LinearLayout>(R.id.share_ly_link).setOnClickListener(this)
        it.findViewById<LinearLayout>(R.id.share_ly_circle).setOnClickListener(this)
        it.findViewById<LinearLayout>(R.id.share_ly_wechat).setOnClickListener(this)
        it.findViewById<LinearLayout>(R.id.share_ly_fav).setOnClickListener(this)
        it.findViewById<LinearLayout>(R.id.share_ly_code).setOnClickListener(this)
        // A cancel by back press ends the host activity, the same as the cancel button.
        it.setOnCancelListener { activity.finish() }
    }
    private var shareMode = ShareActivity.defaultShareMode
    private var itemListener: View.OnClickListener? = null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.share_tv_cancel -> {
                dismiss()
                activity.finish()
            }
            else -> {
                // Any item other than cancel lands here, and it only dismisses if no listener is
                // set.
                itemListener?.onClick(v)
                dismiss()
            }
        }
    }

    fun setShareMode(mode: Int): ShareSheetDialog {
        shareMode = mode

        return this
    }

    fun setItemListener(l: View.OnClickListener): ShareSheetDialog {
        itemListener = l

        return this
    }

    fun show() {
        // Goods, shop and live modes hide the favourite item; nothing sets it visible again, so it
        // stays hidden for this instance.
        if (shareMode == ShareActivity.goodsMode || shareMode == ShareActivity.shopMode || shareMode == ShareActivity.TYPE_LIVE) {
            dialog.findViewById<LinearLayout>(R.id.share_ly_fav).visibility = View.GONE
        }
        // Users who are not gold members never see the favourite item, whatever the mode.
        if (!AccountManager.isGoldMember()) {
            dialog.findViewById<LinearLayout>(R.id.share_ly_fav).visibility = View.GONE
        }
        // The visibility checks above run even when already showing, so a repeated `show()`
        // updates an open sheet without reopening it.
        if (!dialog.isShowing) {
            val w = dialog.window!!
            w.setGravity(Gravity.BOTTOM)
            val lp = w.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            w.attributes = lp

            dialog.show()
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

}
