/*
 * Declares the Retrofit endpoints for the message centre: summaries by type, the message list, the
 * unread count, and marking messages as read. These paths sit under message/auth without a .json
 * suffix, unlike the doc/api services. The summary and unread calls send Empty as their body.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.bean.MsgBody
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.http.entity.resp.MsgMainResp
import com.zenletra.fish.http.entity.resp.MsgUnread
import com.zenletra.network.ApiClient
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * <pre>
 * desc：消息中心Api
</pre> *
 */
@JvmSuppressWildcards
internal interface MessageApi {

    /**
     * 查询消息概要
     */
    @POST("message/auth/queryMessageAndCountByType")
    fun queryMessageSummary(@Body req: Empty): Call<CommonList<MsgMainResp>>

    /**
     * 查询消息列表
     */
    @POST("message/auth/queryMessageByType")
    fun queryMessages(@Body reqBody: Map<String, Any>): Call<CommonList<MsgBody>>

    /**
     * 查询未读通知
     */
    @POST("message/auth/countUnreadMessageById")
    fun countUnread(@Body empty: Empty): Call<MsgUnread>

    /**
     * 标记消息为已读
     */
    @POST("message/auth/updateMessageRead")
    fun markMessagesRead(@Body req: Pair<String, List<Long>>): Call<Empty>

    /**
     * getApi() and api() both call MessageApiProvider.create() on every call, and neither keeps a
     * service.
     */
    companion object {
        @JvmField
        val INSTANCE = MessageApiProvider

        // The other names callers use for INSTANCE.create().
        fun getApi() = INSTANCE.create()
        fun api() = INSTANCE.create()
    }

    object MessageApiProvider {
        fun create(): MessageApi {
            return ApiClient.create(MessageApi::class.java)
        }
    }
}
