/*
 * Declares the group-buy Retrofit endpoints: the paged list, the caller's own paged list, and
 * joining one by id, each taking a single-pair body.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.bean.GroupItem
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.network.ApiClient
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 团购相关接口
 */
@JvmSuppressWildcards
interface ApiClient3 {

    companion object {
        /**
         * ApiClient resolves to the imported network class here; instance is a getter, so each
         * read calls getApi() again.
         */
        fun getApi(): ApiClient3 {
            return ApiClient.create(ApiClient3::class.java)
        }

        // The name callers use for getApi().
        val instance: ApiClient3 get() = getApi()
    }

    /**
     * 团购精选列表，按页
     */
    @POST("doc/api/app/groupBuy/list.json")
    fun groupList(@Body page: Pair<String, Int>): Call<CommonList<GroupItem>>

    /**
     * 我参加的团购，按页
     */
    @POST("doc/api/app/auth/groupBuy/myList.json")
    fun myGroupList(@Body page: Pair<String, Int>): Call<CommonList<GroupItem>>

    /**
     * 参加团购
     */
    @POST("doc/api/app/auth/groupBuy/join.json")
    fun joinGroupBuy(@Body id: Pair<String, Long>): Call<Empty>
}
