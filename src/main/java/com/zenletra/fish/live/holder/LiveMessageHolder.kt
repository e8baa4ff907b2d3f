/*
 * Draws one chat row into a single TextView. bind chooses the row's shape from the message's
 * runtime type and builds a SpannableStringBuilder in which only the leading name part is
 * coloured, through append. The message text follows with no span. Only member messages get a
 * click handler, which passes the message to the listener.
 */
package com.zenletra.fish.live.holder

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.LiveMsgNor
import com.zenletra.fish.http.entity.bean.LiveMsgSys
import com.zenletra.fish.http.entity.bean.LiveUserType
import com.zenletra.fish.util.ViewInflater

/**
 * One row of a live room's chat: a member's message ("name：text", the name coloured by role, a
 * tag for the anchor and managers) or a system notice ("title：text").
 */
class LiveMessageHolder(view: View) : RecyclerView.ViewHolder(view) {

    interface MessageHolderListener {
        fun onClick(liveMsgNor: LiveMsgNor)
    }

    private val content: TextView = view.findViewById(R.id.item_msg_tv_content)

    /**
     * A message of neither type leaves the row's text empty.
     */
    fun bind(msg: Any, listener: MessageHolderListener?) {
        val text = SpannableStringBuilder()
        when (msg) {
            is LiveMsgNor -> {
                // userType is compared with each role's type code; any other value gives no tag
                // and, in nameColor, the default colour.
                val tag = when (msg.userType) {
                    LiveUserType.PUSHER.type -> "[主播]"
                    LiveUserType.MANAGER.type -> "[管理]"
                    else -> ""
                }
                // For an anchor the coloured part is "[主播]" then the sender then "：", so the tag
                // shares the name's colour.
                append(text, tag + msg.sender + "：", nameColor(msg.userType))
                text.append(msg.txMsg)
                // A null listener makes the click do nothing. The handler is set on every bind
                // because holders are reused.
                content.setOnClickListener { listener?.onClick(msg) }
            }
            is LiveMsgSys -> {
                append(text, msg.sender + "：", Color.parseColor("#FFD54F"))
                text.append(msg.txMsg)
                // Cleared so that a reused holder that last showed a member message does not keep
                // that message's handler.
                content.setOnClickListener(null)
            }
        }
        content.text = text
    }

    private fun nameColor(userType: Int) = when (userType) {
        LiveUserType.PUSHER.type -> Color.parseColor("#FF5656")
        LiveUserType.MANAGER.type -> Color.parseColor("#FFA726")
        else -> Color.parseColor("#9FD4FF")
    }

    /**
     * The span runs from the old length to the new one, so it covers only this part. For example,
     * 6 characters appended to an empty builder are coloured from 0 to 6. Because the span is
     * EXCLUSIVE_EXCLUSIVE, text appended after it stays uncoloured.
     */
    private fun append(text: SpannableStringBuilder, part: String, color: Int) {
        val start = text.length
        text.append(part)
        text.setSpan(ForegroundColorSpan(color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        fun create(parent: ViewGroup) = LiveMessageHolder(ViewInflater.inflate(parent, R.layout.item_live_message))
    }
}
