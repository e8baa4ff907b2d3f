/*
 * Shows a centered, non-cancelable invite card with the user's name, invite code, circular avatar
 * and a QR code built from `qrContent`. Callers set the four public string fields before `show()`,
 * which copies them into the views at that moment, so later changes appear only on the next
 * `show()`. Both buttons route through `onClick`, which forwards to the optional external listener
 * and then dismisses. The class owns the QR bitmap: each `show()`, cancel or dismiss recycles the
 * previous one.
 */
package com.zenletra.fish.share

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.R
import com.zenletra.fish.ScreenUtil
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.QrCodeUtil

class InviteDialog(private val context: Context) : View.OnClickListener {

    private val dialog: Dialog = Dialog(context, R.style.WGDialog).also {
        it.setContentView(R.layout.layout_share_dialog)
        it.findViewById<TextView>(R.id.dialog_btn).setOnClickListener(this)
        it.findViewById<ImageView>(R.id.dialog_iv_close).setOnClickListener(this)
        it.setCancelable(false)
        // Cancel and dismiss both free the QR bitmap, and `recycleQrBitmap` nulls the field, so
        // running both costs nothing extra.
        it.setOnCancelListener { onDialogClosed() }
        it.setOnDismissListener { onDialogClosed() }
    }

    private var clickListener: View.OnClickListener? = null
    private var qrBitmap: Bitmap? = null

    var name = ""
    var avatarUrl = ""
    var inviteCode = ""
    var qrContent = ""

    private fun onDialogClosed() {
        recycleQrBitmap()
    }

    fun setClickListener(l: View.OnClickListener?) {
        clickListener = l
    }

    /**
     * The external listener runs first, while the dialog is still showing; `dismiss()` then fires
     * the dismiss listener, which recycles the bitmap.
     */
    override fun onClick(v: View) {
        clickListener?.onClick(v)
        dismiss()
    }

    fun show() {
        // Calling `show()` while already showing does nothing, so the current bitmap and texts
        // stay as they are.
        if (!dialog.isShowing) {
            if (context is BaseActivity) {
                // Skips showing on a destroyed activity, whose window can no longer host a dialog.
                if (context.isActivityDestroyed()) return
            }
            val w = dialog.window
            w.setGravity(Gravity.CENTER)
            val lp = w.attributes
            // Width is 80% of the screen, for example 1080 px becomes 864 px; height follows the
            // content.
            lp.width = (ScreenUtil.getScreenWidth(context) * 0.8).toInt()
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            w.attributes = lp

            dialog.findViewById<TextView>(R.id.dialog_tv_name).text = name
            dialog.findViewById<TextView>(R.id.dialog_tv_id).text = "邀请码：$inviteCode"
            ImageLoader.loadUrlWithRequestOptions(
                    dialog.context,
                    ImageUrls.appendSuffix(avatarUrl, ImageUrls.suffix200),
                    dialog.findViewById(R.id.dialog_iv_avatar),
                    RequestOptions().circleCrop()
            )
            // The old bitmap is recycled before it is replaced, so repeated shows don't keep
            // earlier QR images alive.
            recycleQrBitmap()
            qrBitmap = QrCodeUtil.createQrCode(qrContent)
            dialog.findViewById<ImageView>(R.id.dialog_tv_qr).setImageBitmap(qrBitmap)
            dialog.show()
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * Setting the field to null after recycling makes a second call a no-op.
     */
    private fun recycleQrBitmap() {
        qrBitmap?.let { bitmap ->
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            qrBitmap = null
        }
    }

}
