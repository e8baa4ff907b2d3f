/*
 * Declares the Retrofit endpoints for item comments: listing, posting, reporting, and fetching the
 * latest comments with their count. The companion's service(), get() and api() all return
 * CommentApiProvider.create(), which hands this interface to ApiClient.create.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.req.CommentReq
import com.zenletra.fish.http.entity.resp.CommentListResp
import com.zenletra.fish.http.entity.resp.CommentPublishResp
import com.zenletra.fish.http.entity.resp.CommentRecentResp
import com.zenletra.network.ApiClient
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * <pre>
 * desc：评论相关api
</pre> *
 */
@JvmSuppressWildcards
internal interface CommentApi {
    /**
     * 查询评论列表
     */
    @POST("doc/api/common/itemComment/comments.json")
    fun queryComments(@Body req: Map<String, Any>): Call<CommentListResp>

    /**
     * 发表评论
     */
    @POST("doc/api/common/itemComment/addItemComment.json")
    fun addComment(@Body req: CommentReq): Call<CommentPublishResp>

    /**
     * 评论举报
     */
    @POST("doc/api/common/itemComment/commentReport.json")
    fun reportComment(@Body data: Pair<String, Long>): Call<Empty>

    /**
     * Returns CommentRecentResp. Like reportComment, it sends a Pair<String, Long> as the body,
     * and the converter set up by ApiClient serializes it.
     */
    @POST("doc/api/common/itemComment/itemLatestCommentAndCount.json")
    fun queryRecentComments(@Body data: Pair<String, Long>): Call<CommentRecentResp>

    companion object {
        @JvmField
        val INSTANCE: CommentApiProvider = CommentApiProvider

        // The other names callers use for INSTANCE.create().
        fun service() = INSTANCE.create()
        // Each accessor calls create() again, so none of them keeps a service in this class.
        fun get() = INSTANCE.create()
        fun api() = INSTANCE.create()
    }

    object CommentApiProvider {
        fun create(): CommentApi {
            return ApiClient.create(CommentApi::class.java)
        }
    }
}
