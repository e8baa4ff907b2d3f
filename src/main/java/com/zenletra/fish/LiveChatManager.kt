package com.zenletra.fish

import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.http.entity.bean.LiveIMType
import com.zenletra.fish.http.entity.bean.LiveUserType
import com.zenletra.fish.http.entity.bean.WGImMsgData
import com.zenletra.fish.mine.AccountManager

/**
 * The chat group of the live room on screen, over the IM client: joining and leaving it, sending
 * chat text and room messages, and the room-status listeners (LiveIMManager hands them the status
 * messages it receives). One room at a time: joining another leaves the first.
 */
class LiveChatManager private constructor() {

    /**
     * Room status from the chat group: the live ended, a member was muted or unmuted, a manager
     * was added or removed.
     */
    interface LiveStatusListener {
        fun liveEndEvent()

        fun forbiddenEvent(type: LiveIMType, msg: WGImMsgData)

        fun cancelForbiddenEvent(type: LiveIMType, msg: WGImMsgData)

        fun addManagerEvent(memberId: Long)

        fun deleteManagerEvent(memberId: Long)
    }

    private val gson = Gson()
    private val statusListeners = ArrayList<LiveStatusListener>()

    /** The group being joined or joined; null when in no room. */
    var groupId: String? = null
        private set
    var liveId = 0L
        private set
    var isJoined = false
        private set

    fun isInGroup() = isJoined

    fun join(groupId: String, liveId: Long) {
        if (groupId.isEmpty()) return
        if (this.groupId != null && this.groupId != groupId) leaveGroup()
        this.groupId = groupId
        this.liveId = liveId
        val account = AccountManager.account
        val user = if (account.isLogin) account.userId.toString() else "guest"
        val im = V2TIMManager.getInstance()
        im.login(user, account.token, object : V2TIMCallback {
            override fun onSuccess() {
                if (this@LiveChatManager.groupId != groupId) return
                im.joinGroup(groupId, null, object : V2TIMCallback {
                    override fun onSuccess() {
                        if (this@LiveChatManager.groupId == groupId) isJoined = true
                    }

                    override fun onError(code: Int, desc: String?) {}
                })
            }

            override fun onError(code: Int, desc: String?) {}
        })
    }

    fun joinGroup(groupId: String, liveId: Long) = join(groupId, liveId)

    /**
     * Leaves the group; the room's status listeners go with it.
     */
    fun leave() {
        leaveGroup()
        statusListeners.clear()
    }

    fun quitGroup() = leave()

    private fun leaveGroup() {
        groupId?.let { V2TIMManager.getInstance().quitGroup(it, null) }
        groupId = null
        liveId = 0
        isJoined = false
    }

    fun sendText(text: String) = sendText(text, LiveUserType.NORMAL)

    /**
     * Sends chat text as the signed-in member in the given role. The sender's own room shows it
     * once the group has taken it (a member does not receive its own messages).
     */
    fun sendText(text: String, userType: LiveUserType) {
        val account = AccountManager.account
        val msg = WGImMsgData(LiveIMType.TYPE_NORMAL_TEXT.status, 0, account.nickName, account.avatar, text,
                userType.type, account.userId)
        send(msg, true)
    }

    /**
     * Sends a room message to the group; with showOwn the sender's room also gets it.
     */
    fun send(msg: WGImMsgData, showOwn: Boolean) {
        val group = groupId
        if (group == null || !isJoined) {
            ToastHelper.show(AppGlobals.appContext, "未进入直播间聊天")
            return
        }
        V2TIMManager.getInstance().sendGroupCustomMessage(gson.toJson(msg).toByteArray(Charsets.UTF_8), group,
                V2TIMManager.V2TIM_PRIORITY_NORMAL, object : V2TIMValueCallback<V2TIMMessage> {
            override fun onSuccess(t: V2TIMMessage) {
                if (showOwn) LiveIMManager.instance().dispatch(msg)
            }

            override fun onError(code: Int, desc: String?) {
                // 10017: the member is muted in this group.
                ToastHelper.show(AppGlobals.appContext, if (code == 10017) "您已被主播禁言" else "消息发送失败")
            }
        })
    }

    fun register(listener: LiveStatusListener) {
        if (!statusListeners.contains(listener)) statusListeners.add(listener)
    }

    fun unregister(listener: LiveStatusListener) {
        statusListeners.remove(listener)
    }

    internal fun statusListeners(): List<LiveStatusListener> = statusListeners.toList()

    companion object {
        private val manager = LiveChatManager()

        fun instance() = manager
        fun get() = manager
        fun getInstance() = manager

        // `LiveChatManager.instance.get()`
        @get:JvmName("holder")
        val instance: Companion get() = this
    }
}
