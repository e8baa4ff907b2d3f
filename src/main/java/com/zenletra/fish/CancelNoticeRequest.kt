package com.zenletra.fish

import com.zenletra.fish.http.entity.bean.LivingInfoType
import com.zenletra.fish.http.entity.resp.LivingInfo
import com.zenletra.network.base.Empty
import retrofit2.Callback

/**
 * The living-info calls of one live: reading what the room shows (notice, info card, recommended
 * product), cancelling its notice, saving its info card.
 */
class CancelNoticeRequest(private val liveId: Long) {

    /**
     * Reads the part of the living info given by type; TYPE_ALL reads all three.
     */
    fun send(callback: Callback<LivingInfo>, type: LivingInfoType) {
        LiveApi.create().livingInfo(mapOf("liveId" to liveId, "type" to type.status)).enqueue(callback)
    }

    // The other names callers use for send.
    fun request(callback: Callback<LivingInfo>, type: LivingInfoType) = send(callback, type)
    fun getLivingInfo(callback: Callback<LivingInfo>, type: LivingInfoType) = send(callback, type)

    /**
     * Cancels the room's notice.
     */
    fun enqueue(callback: Callback<Empty>) {
        LiveApi.create().cancelLivingInfo(mapOf("liveId" to liveId, "type" to LivingInfoType.TYPE_NOTICE.status))
                .enqueue(callback)
    }

    fun submitInfoCard(templateId: Int, title: String, content: String, callback: Callback<Empty>) {
        LiveApi.create().submitInfoCard(mapOf("liveId" to liveId, "templateId" to templateId,
                "infoTitle" to title, "infoContent" to content)).enqueue(callback)
    }
}
