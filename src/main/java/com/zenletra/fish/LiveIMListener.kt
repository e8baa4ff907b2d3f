package com.zenletra.fish

import com.zenletra.fish.http.entity.bean.LiveIMType
import com.zenletra.fish.http.entity.bean.WGImMsgData

/**
 * What a live room's chat group carries, as LiveIMManager hands it on: chat text, the viewers'
 * actions with their running totals, and changes of what the room shows. Room status (end, mutes,
 * managers) goes to LiveChatManager.LiveStatusListener.
 */
interface LiveIMListener {
    fun normalTextEvent(msgData: WGImMsgData)

    /** count: viewers that came in with this message; msg.value: viewers in all. */
    fun watchEvent(count: Long, msg: WGImMsgData)

    /** An order, share, follow or add-to-cart by a viewer (type: its LiveIMType status). */
    fun activeEvent(type: Int, msg: WGImMsgData)

    /** count: likes in this message; msg.value: likes in all. */
    fun likeEvent(count: Long, msg: WGImMsgData)

    fun noticeModifyEvent()

    fun noticeCancelEvent()

    fun infoCardModifyEvent()

    fun infoCardCancelEvent()

    fun hotProdModifyEvent()

    fun hotProdCancelEvent()

    fun prodListUpdateEvent()

    /** An action or watch message has been shown long enough. */
    fun hideEventMessage(type: LiveIMType)
}
