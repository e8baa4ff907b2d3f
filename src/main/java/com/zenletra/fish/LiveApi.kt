/*
 * Retrofit declaration of the live-streaming endpoints; ApiClient.create builds the
 * implementation. Every endpoint is a POST; most take a single Pair or a Map as the body, while
 * getInfoCardTemplates and reportTypes take none. Anchor and Viewer wrap one service: the anchor's
 * screens reach the detail endpoint through Anchor, the watcher's screens through Viewer. Their
 * getLiveDetail and liveDetail map to the opposite interface methods, so each side gets its own
 * response type. The companion offers raw services through several names and an Anchor through
 * instance.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.bean.AnchorInfo
import com.zenletra.fish.http.entity.bean.HotWords
import com.zenletra.fish.http.entity.bean.LastCommentList
import com.zenletra.fish.http.entity.bean.LiveListInfo
import com.zenletra.fish.http.entity.bean.LiveProd
import com.zenletra.fish.http.entity.resp.AudienceList
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.http.entity.resp.LiveApplyResp
import com.zenletra.fish.http.entity.resp.LiveDetailResp
import com.zenletra.fish.http.entity.resp.LiveEndResp
import com.zenletra.fish.http.entity.resp.LiveInfoTemplate
import com.zenletra.fish.http.entity.resp.LiveReportTypeResp
import com.zenletra.fish.http.entity.resp.LiveResp
import com.zenletra.fish.http.entity.resp.LiveStartResp
import com.zenletra.fish.http.entity.resp.LiveStatusResp
import com.zenletra.fish.http.entity.resp.LivingInfo
import com.zenletra.network.ApiClient
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * <pre>
 * desc：直播相关api
</pre> *
 * The detail call answers one body for both shapes its callers read: detail holds the live's own
 * fields (LiveDetailResp, for the anchor's screens) and also live and member (LiveResp, for the
 * watch and replay screens). Bodies are written without Java wildcards, which Retrofit refuses.
 */
@JvmSuppressWildcards
interface LiveApi {

    /**
     * 直播详情（观看端：直播与主播）
     */
    @POST("doc/api/common/live/detail.json")
    fun getLiveDetail(@Body req: Pair<String, Long>): Call<LiveResp>

    /**
     * 直播详情（主播端：直播与审核说明）
     */
    @POST("doc/api/common/live/detail.json")
    fun liveDetail(@Body req: Pair<String, Long>): Call<LiveDetailResp>

    /**
     * 创建直播
     */
    @POST("doc/api/common/auth/live/create.json")
    fun createLive(@Body req: Map<String, Any>): Call<LiveApplyResp>

    /**
     * 开始直播（预约直播开播，返回推流地址与聊天群）
     */
    @POST("doc/api/common/auth/live/start.json")
    fun startLive(@Body req: Pair<String, Long>): Call<LiveStartResp>

    /**
     * 直播流状态
     */
    @POST("doc/api/common/auth/live/streamStatus.json")
    fun getLiveStatus(@Body req: Pair<String, Long>): Call<LiveStatusResp>

    /**
     * 结束直播
     */
    @POST("doc/api/common/auth/live/end.json")
    fun endLive(@Body req: Map<String, Long>): Call<LiveEndResp>

    /**
     * 我的直播列表（按直播状态分页）
     */
    @POST("doc/api/common/auth/live/mine.json")
    fun myLives(@Body req: Map<String, Any>): Call<CommonList<LiveListInfo>>

    /**
     * 某主播的直播列表
     */
    @POST("doc/api/common/live/anchorLives.json")
    fun getLiveAnchors(@Body req: Map<String, Any>): Call<CommonList<LiveListInfo>>

    /**
     * 搜索热词
     */
    @POST("doc/api/common/live/hotWords.json")
    fun hotWords(@Body req: Pair<String, Long>): Call<CommonList<HotWords>>

    /**
     * 搜索直播
     */
    @POST("doc/api/common/live/searchLives.json")
    fun searchLives(@Body req: Map<String, Any>): Call<CommonList<LiveListInfo>>

    /**
     * 搜索主播
     */
    @POST("doc/api/common/live/searchAnchors.json")
    fun searchAnchors(@Body req: Map<String, Any>): Call<CommonList<AnchorInfo>>

    /**
     * 预约直播
     */
    @POST("doc/api/common/auth/live/reserve.json")
    fun reserveLive(@Body req: Pair<String, Long>): Call<Empty>

    /**
     * 关注主播
     */
    @POST("doc/api/common/auth/live/follow.json")
    fun followAnchor(@Body req: Pair<String, Long>): Call<Empty>

    /**
     * 关注主播（同 followAnchor）
     */
    @POST("doc/api/common/auth/live/follow.json")
    fun attention(@Body req: Pair<String, Long>): Call<Empty>

    /**
     * 直播间事件（点赞、分享、关注等），由服务端计数并通知直播间
     */
    @POST("doc/api/common/auth/live/event.json")
    fun sendEvent(@Body req: Map<String, Any>): Call<Empty>

    /**
     * 直播商品列表
     */
    @POST("doc/api/common/live/prods.json")
    fun getLiveProdList(@Body req: Pair<String, Long>): Call<CommonList<LiveProd>>

    /**
     * 直播商品列表（同 getLiveProdList）
     */
    @POST("doc/api/common/live/prods.json")
    fun fetchProds(@Body req: Pair<String, Long>): Call<CommonList<LiveProd>>

    /**
     * 保存直播商品（itemIdList 为保留的商品 id，逗号分隔）
     */
    @POST("doc/api/common/auth/live/saveProds.json")
    fun deleteItems(@Body req: Map<String, Any>): Call<Empty>

    /**
     * 商品上下架（onSale）与设为推荐（recommend）
     */
    @POST("doc/api/common/auth/live/prodState.json")
    fun setProdState(@Body req: Map<String, Any>): Call<Empty>

    /**
     * 直播间展示信息：公告、信息卡、推荐商品（type 0 为全部）
     */
    @POST("doc/api/common/live/livingInfo.json")
    fun livingInfo(@Body req: Map<String, Long>): Call<LivingInfo>

    /**
     * 修改公告
     */
    @POST("doc/api/common/auth/live/saveNotice.json")
    fun saveNotice(@Body req: Map<String, Any>): Call<Empty>

    /**
     * 取消直播间展示信息（公告、信息卡、推荐商品，按 type）
     */
    @POST("doc/api/common/auth/live/cancelLivingInfo.json")
    fun cancelLivingInfo(@Body req: Map<String, Long>): Call<Empty>

    /**
     * 信息卡模板
     */
    @POST("doc/api/common/live/infoCardTemplates.json")
    fun getInfoCardTemplates(): Call<LiveInfoTemplate>

    /**
     * 提交信息卡
     */
    @POST("doc/api/common/auth/live/saveInfoCard.json")
    fun submitInfoCard(@Body req: Map<String, Any>): Call<Empty>

    /**
     * 禁言（bannerUserIdList 为用户 id 数组）
     */
    @POST("doc/api/common/auth/live/ban.json")
    fun banUser(@Body req: Map<String, Any>): Call<Empty>

    /**
     * 取消禁言
     */
    @POST("doc/api/common/auth/live/unban.json")
    fun unbanUser(@Body req: Map<String, Long>): Call<Empty>

    /**
     * 禁言列表
     */
    @POST("doc/api/common/auth/live/bannedList.json")
    fun bannedList(@Body req: Pair<String, Long>): Call<AudienceList>

    /**
     * 设置管理员
     */
    @POST("doc/api/common/auth/live/addManager.json")
    fun addManager(@Body req: Pair<String, Long>): Call<Empty>

    /**
     * 取消管理员
     */
    @POST("doc/api/common/auth/live/removeManager.json")
    fun removeManager(@Body req: Pair<String, Long>): Call<Empty>

    /**
     * 管理员列表
     */
    @POST("doc/api/common/auth/live/managerList.json")
    fun managerList(@Body empty: Empty): Call<AudienceList>

    /**
     * 回放的聊天记录
     */
    @POST("doc/api/common/live/lastComments.json")
    fun lastComments(@Body req: Pair<String, Long>): Call<LastCommentList>

    /**
     * 举报类型
     */
    @POST("doc/api/common/live/reportTypes.json")
    fun reportTypes(): Call<CommonList<LiveReportTypeResp>>

    /**
     * 举报直播
     */
    @POST("doc/api/common/auth/live/report.json")
    fun reportLive(@Body req: Map<String, Any>): Call<Empty>

    /**
     * What `LiveApi.instance` gives: the anchor's calls, with the detail in the anchor's shape.
     * Its api() gives the replay and report calls, with the detail in the watcher's shape.
     */
    class Anchor internal constructor(private val api: LiveApi) {
        // Maps to the interface's liveDetail and returns Call<LiveDetailResp>. Viewer crosses the
        // names: its liveDetail maps to getLiveDetail and returns Call<LiveResp>, and both hit the
        // same detail endpoint.
        fun getLiveDetail(req: Pair<String, Long>) = api.liveDetail(req)
        // The map is passed through unchanged; the caller chooses the keys.
        fun createLive(req: Map<String, Any>) = api.createLive(req)
        // Starts a reserved live, taking the same single-pair body as the interface method.
        fun startLive(req: Pair<String, Long>) = api.startLive(req)
        fun getLiveStatus(req: Pair<String, Long>) = api.getLiveStatus(req)
        // The body is a Map<String, Long>, so every value must be a Long.
        fun endLive(req: Map<String, Long>) = api.endLive(req)
        // Wraps this Anchor's own service, so no further ApiClient.create runs here. It gives
        // access to replay comments, report types and reporting.
        fun api() = Viewer(api)
    }

    /**
     * The constructor is internal, so outside this module a Viewer is obtained only through
     * Anchor.api().
     */
    class Viewer internal constructor(private val api: LiveApi) {
        /**
         * Maps to the interface's getLiveDetail and returns Call<LiveResp>, the watcher's shape of
         * the detail.
         */
        fun liveDetail(req: Pair<String, Long>) = api.getLiveDetail(req)
        /**
         * Used for replay chat history; the body is the caller's single pair.
         */
        fun lastComments(req: Pair<String, Long>) = api.lastComments(req)
        fun reportTypes() = api.reportTypes()
        /**
         * The report map is passed through unchanged.
         */
        fun reportLive(req: Map<String, Any>) = api.reportLive(req)
    }

    /**
     * Each accessor goes through ApiClient.create.
     */
    companion object {
        /**
         * Every accessor below, and every read of instance, calls this again; nothing is stored in
         * the companion.
         */
        fun create(): LiveApi {
            return ApiClient.create(LiveApi::class.java)
        }

        // The other names callers use for create().
        fun instance() = create()
        fun service() = create()
        fun getService() = create()
        fun api() = create()
        fun getInstance() = create()

        /**
         * JvmName makes Java see this getter as anchor(); the default name getInstance() would
         * clash with the getInstance() function above. Kotlin callers still write
         * LiveApi.instance. Each read wraps a new create() in a new Anchor.
         */
        @get:JvmName("anchor")
        val instance: Anchor get() = Anchor(create())
    }
}
