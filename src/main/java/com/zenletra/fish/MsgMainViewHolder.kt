/*
 * Fills one message-center category row with an unread badge, the latest message's title and
 * preview, a category icon, and a divider that is hidden on the last row.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.http.entity.resp.MsgMainResp
import com.zenletra.fish.message.MsgType
import com.zenletra.fish.util.inflate2

class MsgMainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup) = MsgMainViewHolder(parent.inflate2(R.layout.item_msg_center))
    }

    fun bind(item: MsgMainResp?, isLast: Boolean) {
        item?.let {
            itemView.tag = item
            // The badge is hidden first so a recycled row never shows an old count. It reappears
            // only for a positive count: 3 shows "3", while 0 or a missing messageCountVO leave it
            // hidden.
            itemView.findViewById<TextView>(R.id.msg_tv_dot).visibility = View.GONE
            item.messageCountVO?.let { data ->
                if (data.msgCount > 0) {
                    itemView.findViewById<TextView>(R.id.msg_tv_dot).text = data.msgCount.toString()
                    itemView.findViewById<TextView>(R.id.msg_tv_dot).visibility = View.VISIBLE
                }
            }
            item.messageDO?.let { data ->
                itemView.findViewById<TextView>(R.id.msg_tv_title).text = data.title
                // Null or empty content falls back to the no-messages text.
                itemView.findViewById<TextView>(R.id.msg_tv_intro).text =
                    when (data.content.isNullOrEmpty()) {
                        true -> "暂无消息"
                        false -> data.content
                    }
                // Only the MEMBER and ORDER types get their own icons; every other msgType,
                // including unknown ones, shows the SYSTEM icon.
                val drawableRes = when {
                    data.msgType == MsgType.MEMBER.type -> MsgType.MEMBER.imgRes
                    data.msgType == MsgType.ORDER.type -> MsgType.ORDER.imgRes
                    else -> MsgType.SYSTEM.imgRes
                }
                ImageLoader.loadResource(
                    itemView.context,
                    drawableRes,
                    itemView.findViewById<ImageView>(R.id.msg_iv_logo)
                )
            }
        }
        // This is set outside the null check, so the divider updates even when item is null.
        itemView.findViewById<View>(R.id.msg_line).visibility = if (isLast) View.GONE else View.VISIBLE
    }

}
