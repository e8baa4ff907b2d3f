/*
 * Declares Retrofit POST calls for opening a shop, paying its deposit, and reading or updating
 * shop details. The companion hands out implementations built by ApiClient.create. Its extra
 * members let callers write PayApi.api(), PayApi.service, PayApi.service(), PayApi.getInstance()
 * or PayApi.instance.api(), all reaching the same creation path. Java sees the instance getter as
 * instanceValue.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.req.SellerReq
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.network.ApiClient
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * <pre>
 * desc：开店申请、保证金支付与店铺信息api
</pre> *
 */
@JvmSuppressWildcards
interface PayApi {

    /**
     * 提交开店申请
     */
    @POST("doc/api/common/auth/shop/joinVerify.json")
    fun submitJoinVerify(@Body req: SellerReq.JoinVerify): Call<Empty>

    /**
     * 修改后重新提交开店申请
     */
    @POST("doc/api/common/auth/shop/joinVerifyUpdate.json")
    fun submitJoinVerifyUpdate(@Body req: SellerReq.JoinVerifyUpdate): Call<Empty>

    /**
     * 缴纳保证金，返回支付串
     */
    @POST("doc/api/common/auth/shop/payDeposit.json")
    fun payDeposit(@Body req: Map<String, Long>): Call<SellerResp.DepositPay>

    /**
     * 店铺信息（店铺首页）
     */
    @POST("doc/api/common/shop/detail.json")
    fun getShop(@Body req: Pair<String, Long>): Call<SellerResp.Shop>

    /**
     * 修改店铺信息
     */
    @POST("doc/api/common/auth/shop/update.json")
    fun updateShop(@Body req: SellerReq.UpdateShop): Call<Empty>

    /**
     * Callers get the service through ApiClient.create, under the names they use.
     */
    companion object {
        // Calls ApiClient.create on every use; whether that reuses an existing service is up to
        // ApiClient.
        fun api(): PayApi {
            return ApiClient.create(PayApi::class.java)
        }

        // The other names callers use for api().
        @get:JvmName("instanceValue")
        val instance: Companion get() = this
        val service: PayApi get() = api()
        fun service() = api()
        fun getInstance() = api()
    }
}
