/*
 * Turns the custom messages of the joined chat group into calls on two sets of listeners. The SDK
 * receiver, added once when the single instance is built, drops messages from other groups, parses
 * the JSON into WGImMsgData and passes it to dispatch. dispatch is also called directly by
 * LiveChatManager.send and by dialogs working before the broadcast, so local and received messages
 * take the same route. Room listeners live here, while status listeners are read from
 * LiveChatManager on each message. A main-looper handler holds the delayed hides until release.
 */
package com.zenletra.fish

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.http.entity.bean.LiveIMType
import com.zenletra.fish.http.entity.bean.LiveManagerEventType
import com.zenletra.fish.http.entity.bean.LivingInfoType
import com.zenletra.fish.http.entity.bean.WGImMsgData
import com.zenletra.fish.mine.AccountManager
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

/**
 * Reads the messages of the joined room's chat group and hands each to the room's listeners by its
 * code: chat text, viewers' actions with their totals, living-info changes (re-read over HTTP by
 * the listeners), and room status (to LiveChatManager's status listeners). Action and watch
 * messages are followed by hideEventMessage after [EVENT_SHOW_MS].
 */
class LiveIMManager private constructor() {

    private val gson = Gson()
    /**
     * Main looper, so hideEventMessage runs on the UI thread whatever thread dispatch was called
     * from.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<LiveIMListener>()

    private val receiver = object : V2TIMSimpleMsgListener() {
        override fun onRecvGroupCustomMessage(msgID: String, groupID: String, sender: V2TIMGroupMemberInfo, customData: ByteArray) {
            // When no room is joined, groupId is null and never equals groupID, so every message
            // is dropped.
            if (groupID != LiveChatManager.instance().groupId) return
            // Bad JSON and a null result from Gson both end in return, so dispatch only ever sees
            // a parsed message.
            val msg = try {
                gson.fromJson(String(customData, Charsets.UTF_8), WGImMsgData::class.java)
            } catch (e: Exception) {
                null
            } ?: return
            dispatch(msg)
        }
    }

    init {
        // The constructor is private and only the companion builds one instance, so the receiver
        // is added exactly once.
        V2TIMManager.getInstance().addSimpleMsgListener(receiver)
    }

    fun register(listener: LiveIMListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unregister(listener: LiveIMListener) {
        listeners.remove(listener)
    }

    /**
     * Drops the room's listeners and pending hides, when its screen closes.
     */
    fun release() {
        listeners.clear()
        // The handler is used only for hides, so this cancels every hide still waiting.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Tells the room (this screen included) that its info card changed.
     */
    fun refreshInfoCard() {
        val account = AccountManager.account
        // With showOwn true, this screen's infoCardModifyEvent fires only after the group accepts
        // the message; if no group is joined, send shows a toast and nothing is dispatched.
        LiveChatManager.instance().send(WGImMsgData(LiveIMType.TYPE_LIVING_INFO_MODIFY.status,
                LivingInfoType.TYPE_INFO_CARD.status, account.nickName, account.avatar, "", 0, account.userId), true)
    }

    /**
     * Reports a viewer's action (like, share, follow...) to the server, which counts it and tells
     * the room with the new total.
     */
    fun sendEvent(type: LiveIMType, liveId: Long, count: Int) {
        LiveApi.create().sendEvent(mapOf("liveId" to liveId, "msgType" to type.status, "count" to count))
                .enqueue(object : ApiCallback<Empty>(AppGlobals.appContext) {
                    // Nothing is done on success: the new total, if any, arrives later through
                    // dispatch.
                    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {}
                })
    }

    fun dispatch(msg: WGImMsgData) {
        // Codes that match no LiveIMType are ignored.
        val type = LiveIMType.values().find { it.status == msg.msgType } ?: return
        // A copy, so a listener that registers or unregisters while handling a message cannot
        // break the loop.
        val room = listeners.toList()
        when (type) {
            LiveIMType.TYPE_NORMAL_TEXT -> room.forEach { it.normalTextEvent(msg) }
            LiveIMType.TYPE_DO_WATCH -> {
                room.forEach { it.watchEvent(1, msg) }
                hideLater(type)
            }
            // Likes schedule no hide, unlike watch and action messages.
            LiveIMType.TYPE_DO_LIKE -> room.forEach { it.likeEvent(msg.value, msg) }
            LiveIMType.TYPE_DO_ORDER, LiveIMType.TYPE_DO_SHARE, LiveIMType.TYPE_DO_ATTENTION, LiveIMType.TYPE_ADD_CART -> {
                room.forEach { it.activeEvent(type.status, msg) }
                hideLater(type)
            }
            // Mute, manager and end messages go to LiveChatManager's listeners, which its leave
            // clears.
            LiveIMType.TYPE_FORBIDDEN ->
                LiveChatManager.instance().statusListeners().forEach { it.forbiddenEvent(type, msg) }
            LiveIMType.TYPE_CANCEL_FORBIDDEN ->
                LiveChatManager.instance().statusListeners().forEach { it.cancelForbiddenEvent(type, msg) }
            LiveIMType.TYPE_MANAGER -> LiveChatManager.instance().statusListeners().forEach {
                // Any value other than TYPE_ADD's status counts as a removal.
                if (msg.value == LiveManagerEventType.TYPE_ADD.status) it.addManagerEvent(msg.executedUserId)
                else it.deleteManagerEvent(msg.executedUserId)
            }
            LiveIMType.TYPE_LIVE_END -> LiveChatManager.instance().statusListeners().forEach { it.liveEndEvent() }
            LiveIMType.TYPE_UPDATA_PROD -> room.forEach { it.prodListUpdateEvent() }
            LiveIMType.TYPE_LIVING_INFO_MODIFY -> room.forEach {
                // A msg.value matching none of the three LivingInfoType statuses calls nothing.
                when (msg.value) {
                    LivingInfoType.TYPE_NOTICE.status -> it.noticeModifyEvent()
                    LivingInfoType.TYPE_INFO_CARD.status -> it.infoCardModifyEvent()
                    LivingInfoType.TYPE_HOT_PROD.status -> it.hotProdModifyEvent()
                }
            }
            LiveIMType.TYPE_LIVING_INFO_CANCEL -> room.forEach {
                when (msg.value) {
                    LivingInfoType.TYPE_NOTICE.status -> it.noticeCancelEvent()
                    LivingInfoType.TYPE_INFO_CARD.status -> it.infoCardCancelEvent()
                    LivingInfoType.TYPE_HOT_PROD.status -> it.hotProdCancelEvent()
                }
            }
        }
    }

    private fun hideLater(type: LiveIMType) {
        // Listeners are read when the hide fires, not when it is posted. Hides are not merged:
        // share messages 1000 ms apart produce hides 3000 and 4000 ms after the first one.
        handler.postDelayed({ listeners.toList().forEach { it.hideEventMessage(type) } }, EVENT_SHOW_MS)
    }

    companion object {
        const val EVENT_SHOW_MS = 3000L

        private val manager = LiveIMManager()

        fun instance() = manager
        fun getInstance() = manager

        /**
         * The getter is renamed because its default JVM name, getInstance, would clash with the
         * getInstance function above.
         */
        @get:JvmName("manager")
        val instance: LiveIMManager get() = manager
    }
}
