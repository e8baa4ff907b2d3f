/*
 * Declares the member-income Retrofit endpoints: income from collected items, the orders sold for
 * one of them, and the breakdown for one income code. Paging and filter fields travel in the
 * HashMap bodies; the companion builds the service through com.zenletra.network.ApiClient.create.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.resp.CollectBenefitResp
import com.zenletra.fish.http.entity.resp.EarningResp
import com.zenletra.fish.http.entity.resp.SoldOrderResp
import com.zenletra.network.ApiClient
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 会员收益明细相关接口
 */
@JvmSuppressWildcards
interface ApiClient5 {

    companion object {
        fun getApi(): ApiClient5 {
            return ApiClient.create(ApiClient5::class.java)
        }

        // The other names callers use for getApi().
        fun getInstance() = getApi()
        /**
         * getInstance() and service() just call getApi().
         */
        fun service() = getApi()
    }

    /**
     * 收藏商品的收益，按页
     */
    @POST("member/auth/center/collectItemIncome")
    fun benefits(@Body params: HashMap<String, Any>): Call<CollectBenefitResp>

    /**
     * 某收藏商品的销售订单，按页，带今日与本月收益
     */
    @POST("member/auth/center/collectItemOrders")
    fun soldOrderList(@Body params: HashMap<String, Any>): Call<SoldOrderResp>

    /**
     * 某收益编码的收益明细
     */
    @POST("member/auth/center/incomeDetail")
    fun earningList(@Body code: Pair<String, String>): Call<EarningResp>
}
