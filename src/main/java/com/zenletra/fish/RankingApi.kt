/*
 * Declares the Retrofit calls for the hot-product ranking: the current list and the paged history,
 * each answering a CommonList of RankingItemResp.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.http.entity.resp.RankingItemResp
import com.zenletra.network.ApiClient
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 爆款排行相关接口
 */
@JvmSuppressWildcards
interface RankingApi {

    companion object {
        fun getApi(): RankingApi {
            return ApiClient.create(RankingApi::class.java)
        }

        // The form callers use: RankingApi.service.request().
        val service: Companion get() = this
        /**
         * service returns the companion, so RankingApi.service.request() is the same as getApi().
         */
        fun request() = getApi()
    }

    /**
     * 当前爆款排行，一次返回全部
     */
    @POST("doc/api/app/itemRank/current.json")
    fun rankingAll(@Body dto: Empty): Call<CommonList<RankingItemResp>>

    /**
     * 历史爆款，按页
     */
    @POST("doc/api/app/itemRank/history.json")
    fun rankingPage(@Body page: Pair<String, Int>): Call<CommonList<RankingItemResp>>
}
