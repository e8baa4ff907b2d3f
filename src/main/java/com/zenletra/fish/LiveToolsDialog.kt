/*
 * Builds the menu options anew on each show from the current liveType. tools takes the fixed list
 * of five actions and filters it by role. Each option, when tapped, closes the dialog and forwards
 * to the matching LiveToolsListener method. The listener and liveType are plain fields, so a
 * setLiveType call takes effect only on the next show.
 */
package com.zenletra.fish

import android.app.Activity
import android.widget.LinearLayout
import com.zenletra.fish.http.entity.bean.LiveToolsInfo
import com.zenletra.fish.live.widget.LiveUIType

/**
 * The room tools of the anchor and managers, by role: the anchor on the broadcast switches camera,
 * edits the notice, lists managers, edits the info card and lists muted members; an anchor
 * watching from elsewhere has all but the camera; a manager edits the notice and lists muted
 * members.
 */
class LiveToolsDialog(activity: Activity) : LiveBottomDialog(activity, R.layout.dialog_live_menu) {

    /**
     * One callback per action; onAnchorAction is the one the camera-switch option calls.
     */
    interface LiveToolsListener {
        fun onAnchorAction()
        fun onNoticeEdit()
        fun onManagerList()
        fun onCardList()
        fun onForbiddenList()
    }

    private var listener: LiveToolsListener? = null
    /**
     * Without a setLiveType call the dialog offers every tool, camera switch included.
     */
    private var liveType = LiveUIType.ANCHOR_LIVING

    init {
        content.findViewById<android.view.View>(R.id.dialog_menu_tv_cancel).setOnClickListener { dismiss() }
    }

    fun setListener(listener: LiveToolsListener?) {
        this.listener = listener
    }

    fun setLiveType(liveType: LiveUIType) {
        this.liveType = liveType
    }

    fun tools(): List<LiveToolsInfo> {
        val all = listOf(
                LiveToolsInfo(0, "翻转镜头", LiveToolsInfo.ACTION_SWITCH_CAMERA),
                LiveToolsInfo(0, "公告", LiveToolsInfo.ACTION_NOTICE),
                LiveToolsInfo(0, "管理员", LiveToolsInfo.ACTION_MEMBER_LIST),
                LiveToolsInfo(0, "信息卡", LiveToolsInfo.ACTION_INFO_CARD),
                LiveToolsInfo(0, "禁言列表", LiveToolsInfo.ACTION_FORBIDDEN_LIST))
        // Any type not listed yields an empty list, so the menu then holds no options.
        return when (liveType) {
            LiveUIType.ANCHOR_PREPARE, LiveUIType.ANCHOR_LIVING -> all
            LiveUIType.ANCHOR_WATCHING -> all.filter { it.action != LiveToolsInfo.ACTION_SWITCH_CAMERA }
            LiveUIType.MANAGER_WATCHING -> all.filter {
                it.action == LiveToolsInfo.ACTION_NOTICE || it.action == LiveToolsInfo.ACTION_FORBIDDEN_LIST
            }
            else -> emptyList()
        }
    }

    override fun show() {
        val container = content.findViewById<LinearLayout>(R.id.dialog_menu_container)
        // Clearing first keeps repeated shows from stacking duplicate options.
        container.removeAllViews()
        tools().forEach { tool ->
            addOption(container, tool.title) {
                // The dialog is dismissed before the callback runs; with a null listener the tap
                // only closes the menu.
                dismiss()
                when (tool.action) {
                    LiveToolsInfo.ACTION_SWITCH_CAMERA -> listener?.onAnchorAction()
                    LiveToolsInfo.ACTION_NOTICE -> listener?.onNoticeEdit()
                    LiveToolsInfo.ACTION_MEMBER_LIST -> listener?.onManagerList()
                    LiveToolsInfo.ACTION_INFO_CARD -> listener?.onCardList()
                    LiveToolsInfo.ACTION_FORBIDDEN_LIST -> listener?.onForbiddenList()
                }
            }
        }
        super.show()
    }
}
