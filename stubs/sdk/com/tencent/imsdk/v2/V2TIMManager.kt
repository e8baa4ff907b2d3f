// Stand-in for Tencent IM's com.tencent.imsdk.v2.V2TIMManager (com.tencent.imsdk:imsdk; its native
// library can't load here): the IM client of this process. It logs one user in, joins and quits
// live-room groups and sends custom messages to them. Messages travel through TIMServer, the
// stand-in of the IM service itself, which hands a group's messages to the members of that group
// (a sender does not receive its own message) and refuses messages from members it has muted
// (code 10017). Listeners are called on the main thread, as the SDK does.
package com.tencent.imsdk.v2

import android.os.Handler
import android.os.Looper

class V2TIMManager private constructor() {

    private val main = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<V2TIMSimpleMsgListener>()
    private val groups = HashSet<String>()
    private var user: String? = null

    fun login(userID: String, userSig: String?, callback: V2TIMCallback?) {
        if (user != userID) groups.clear()
        user = userID
        main.post { callback?.onSuccess() }
    }

    fun getLoginUser(): String? = user

    fun joinGroup(groupID: String, message: String?, callback: V2TIMCallback?) {
        if (user == null) {
            main.post { callback?.onError(6014, "not logged in") }
            return
        }
        groups.add(groupID)
        main.post { callback?.onSuccess() }
    }

    fun quitGroup(groupID: String, callback: V2TIMCallback?) {
        groups.remove(groupID)
        main.post { callback?.onSuccess() }
    }

    fun sendGroupCustomMessage(customData: ByteArray, groupID: String, priority: Int,
                               callback: V2TIMValueCallback<V2TIMMessage>?): String {
        val sender = user
        val id = "m" + TIMServer.nextId()
        when {
            sender == null -> main.post { callback?.onError(6014, "not logged in") }
            !groups.contains(groupID) -> main.post { callback?.onError(10007, "not a member of the group") }
            TIMServer.isMuted(groupID, sender) -> main.post { callback?.onError(10017, "muted in the group") }
            else -> {
                val message = V2TIMMessage(id, groupID, sender, customData)
                TIMServer.deliver(message)
                main.post { callback?.onSuccess(message) }
            }
        }
        return id
    }

    fun addSimpleMsgListener(listener: V2TIMSimpleMsgListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeSimpleMsgListener(listener: V2TIMSimpleMsgListener) {
        listeners.remove(listener)
    }

    internal fun receive(message: V2TIMMessage) {
        main.post {
            if (message.sender == user || !groups.contains(message.groupID)) return@post
            listeners.toList().forEach {
                it.onRecvGroupCustomMessage(message.msgID, message.groupID, V2TIMGroupMemberInfo(message.sender), message.customData)
            }
        }
    }

    companion object {
        const val V2TIM_PRIORITY_NORMAL = 2

        private val client = V2TIMManager()

        @JvmStatic
        fun getInstance(): V2TIMManager = client
    }
}

/**
 * Stand-in for the IM service behind the client (what Tencent IM's server REST API reaches): it
 * carries each group message to the clients, and the app's backend sends the room's system
 * messages and mutes members through it, as the real backend does through that REST API.
 */
object TIMServer {

    /** The sender name of messages the backend sends. */
    const val ADMIN = "administrator"

    private var ids = 0L
    private val muted = HashMap<String, HashMap<String, Long>>()

    @Synchronized
    internal fun nextId() = ++ids

    /** Sends custom data to a group as the administrator. */
    fun sendGroupMsg(groupID: String, customData: ByteArray) {
        deliver(V2TIMMessage("m" + nextId(), groupID, ADMIN, customData))
    }

    /** Mutes a member of a group for a number of seconds; 0 lifts the mute. */
    @Synchronized
    fun forbidSendMsg(groupID: String, userID: String, seconds: Long) {
        val group = muted.getOrPut(groupID) { HashMap() }
        if (seconds <= 0) group.remove(userID) else group[userID] = System.currentTimeMillis() + seconds * 1000
    }

    @Synchronized
    fun isMuted(groupID: String, userID: String): Boolean {
        val until = muted[groupID]?.get(userID) ?: return false
        return until > System.currentTimeMillis()
    }

    /**
     * The backend's callback after each group message (Tencent IM's "after send group message"
     * callback): group, sender, custom data.
     */
    @Volatile
    var afterSendGroupMsg: ((String, String, ByteArray) -> Unit)? = null

    /** Forgets every mute and the callback (a new backend). */
    @Synchronized
    fun reset() {
        muted.clear()
        afterSendGroupMsg = null
    }

    internal fun deliver(message: V2TIMMessage) {
        V2TIMManager.getInstance().receive(message)
        afterSendGroupMsg?.invoke(message.groupID, message.sender, message.customData)
    }
}
