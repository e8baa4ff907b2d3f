/*
 * Builds the options for one chat message when it is shown, from the sender's flags and the room's
 * UI type. Taps are passed to the listener set with setListener, and the menu does nothing else
 * with them; cancel only dismisses.
 */
package com.zenletra.fish

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.zenletra.fish.http.entity.bean.LiveMsgNor
import com.zenletra.fish.http.entity.bean.LiveUserType
import com.zenletra.fish.live.widget.LiveUIType

/**
 * What the anchor or a manager may do to the sender of a chat message: mute or unmute them, and
 * (the anchor only) make them a manager or take it back.
 */
class LiveMessageMenu(private val msg: LiveMsgNor, private val liveUIType: LiveUIType, context: Context) :
        LiveBottomDialog(context, R.layout.dialog_live_menu) {

    interface LiveMessageMenuListener {
        fun onBanClick()
        fun onUnbanClick()
        fun onSetManagerClick()
        fun onCancelManagerClick()
    }

    private var listener: LiveMessageMenuListener? = null

    init {
        content.findViewById<View>(R.id.dialog_menu_tv_cancel).setOnClickListener { dismiss() }
    }

    fun setListener(listener: LiveMessageMenuListener?) {
        this.listener = listener
    }

    /**
     * Options are rebuilt on every show, so showing again neither doubles the rows nor shows stale
     * flags.
     */
    override fun show() {
        val container = content.findViewById<LinearLayout>(R.id.dialog_menu_container)
        container.removeAllViews()
        if (msg.isForbidden) {
            addOption(container, "解除禁言") { listener?.onUnbanClick() }
        } else {
            addOption(container, "禁言") { listener?.onBanClick() }
        }
        // Only the two anchor UI types get the manager options; a manager's menu offers just mute
        // or unmute.
        if (liveUIType == LiveUIType.ANCHOR_WATCHING || liveUIType == LiveUIType.ANCHOR_LIVING) {
            if (msg.userType == LiveUserType.MANAGER.type) {
                addOption(container, "取消管理员") { listener?.onCancelManagerClick() }
            } else {
                addOption(container, "设为管理员") { listener?.onSetManagerClick() }
            }
        }
        super.show()
    }
}
