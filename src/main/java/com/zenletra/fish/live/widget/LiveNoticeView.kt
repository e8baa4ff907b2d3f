/*
 * Shows a scrolling notice bar in a live room; the bar stays hidden until show is called with the
 * text. showInfo should be called first, because the close button uses the stored UI type and live
 * id. For anchor, manager or anchor-watching types, closing asks for confirmation and sends
 * CancelNoticeRequest, and the bar hides only after that request succeeds. For any other type, or
 * while the type is still null, the bar just hides locally.
 */
package com.zenletra.fish.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.CancelNoticeRequest
import com.zenletra.fish.R
import com.zenletra.fish.widget.MarqueeTextView
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class LiveNoticeView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), View.OnClickListener {
    /**
     * Null until showInfo or refreshLiveUIType runs, and a null type takes the local-hide branch
     * in onClick.
     */
    private var liveUIType: LiveUIType? = null
    /**
     * Stays 0 until showInfo runs, so a cancel sent before that carries live id 0.
     */
    private var liveId: Long = 0
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_notice_view, this)
        val rootView = findViewById<LinearLayout>(R.id.root_view)
        // Starts hidden, so no empty bar is shown before a notice arrives.
        rootView.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.live_notice_close) {
            if (liveUIType == LiveUIType.ANCHOR_PREPARE
                || liveUIType == LiveUIType.ANCHOR_LIVING
                || liveUIType == LiveUIType.MANAGER_WATCHING
                || liveUIType == LiveUIType.ANCHOR_WATCHING
            ) {
                // 弹窗询问是否关闭公告
                val dialog = WGDialog(context)
                dialog.setTitle("是否要关闭公告")
                dialog.setNegativeText("取消")
                dialog.setPositiveText("确定")
                // Only the item registered as WGDialog.Item.RIGHT triggers cancelNotice, and no
                // listener is attached here for the negative text.
                dialog.setItem(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
                    override fun onItemClick(index: Int, isChecked: Boolean) {
                        cancelNotice()
                    }
                })
                dialog.show()
            } else {
                hide()
            }

        }
    }

    fun showInfo(liveUIType: LiveUIType, liveId: Long) {
        this.liveUIType = liveUIType
        this.liveId = liveId
    }

    fun refreshLiveUIType(liveUIType: LiveUIType) {
        this.liveUIType = liveUIType
    }

    fun show(notice: String?) {
        val rootView = findViewById<LinearLayout>(R.id.root_view)
        rootView.visibility = View.VISIBLE
        findViewById<MarqueeTextView>(R.id.live_notice_content).text = notice
        // The overflow check is posted so that it runs after the new text has been laid out, which
        // lets isOverFlowed compare against the measured width.
        findViewById<MarqueeTextView>(R.id.live_notice_content).post {
            if (findViewById<MarqueeTextView>(R.id.live_notice_content).isOverFlowed) {
                findViewById<MarqueeTextView>(R.id.live_notice_content).startScroll()
            } else {
                findViewById<MarqueeTextView>(R.id.live_notice_content).stopScroll()
            }
        }
        // The close listener is attached only here, so the close button does nothing before the
        // first show call, and reassigning the same listener on later calls changes nothing.
        findViewById<ImageView>(R.id.live_notice_close).setOnClickListener(this)
    }

    fun hide() {
        val rootView = findViewById<LinearLayout>(R.id.root_view)
        rootView.visibility = View.GONE
        // Clearing the text also leaves no stale notice behind for the next show.
        findViewById<MarqueeTextView>(R.id.live_notice_content).text = ""
    }

    private fun cancelNotice() {
        CancelNoticeRequest(liveId)
            .enqueue(object : ApiCallback<Empty>(context) {
                override fun onSuccess(call: Call<Empty>, response: Response<Empty>) {
                    // The bar hides only after the server accepts the cancel, so a failed request
                    // leaves the notice on screen.
                    this@LiveNoticeView.hide()
                }
            })
    }
}
