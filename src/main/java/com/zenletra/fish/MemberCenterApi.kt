/*
 * Declares the member-center endpoints as Retrofit POST calls, covering statistics, sales and
 * income counts, orders, the member star lists, withdrawal amounts, records and payout details,
 * the member shop items, promotion applications, and signing and tax checks. Every call carries
 * its parameter as the request body, and an Empty object is sent where no fields are needed.
 * Implementations come from getApi() or one of its aliases, all of which go through
 * ApiClient.create. Responses arrive either as dedicated Resp types or as CommonList wrappers
 * around bean types.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.http.entity.bean.CustomInfo
import com.zenletra.fish.http.entity.bean.CustomerInfo
import com.zenletra.fish.http.entity.bean.VipOrderInfo
import com.zenletra.fish.http.entity.bean.WithdrawInfo
import com.zenletra.fish.http.entity.req.VipShopReq
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.http.entity.resp.EarningResp
import com.zenletra.fish.http.entity.resp.SellResp
import com.zenletra.fish.http.entity.resp.ShopListResp
import com.zenletra.fish.http.entity.resp.SignResp
import com.zenletra.fish.http.entity.resp.StatResp
import com.zenletra.fish.http.entity.resp.TaxResp
import com.zenletra.fish.http.entity.resp.WithdrawInfoResp
import com.zenletra.fish.http.entity.resp.WithdrawResp
import com.zenletra.network.ApiClient
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 会员中心相关接口
 */
@JvmSuppressWildcards
interface MemberCenterApi {

    companion object {
        fun getApi(): MemberCenterApi {
            return ApiClient.create(MemberCenterApi::class.java)
        }

        // The other names callers use for getApi().
        val instance: MemberCenterApi get() = getApi()
        /**
         * Returns the companion itself, so holder.getApi() reaches the same factory.
         */
        val holder: Companion get() = this
        /**
         * Each alias here forwards straight to getApi(), so they all behave the same.
         */
        fun getApiService() = getApi()
        fun getService() = getApi()
        fun service() = getApi()
        fun get() = getApi()
        fun api() = getApi()
    }

    @POST("member/auth/center/statistics")
    fun getStatistics(@Body dto: Empty): Call<StatResp>

    @POST("member/auth/center/countMemberSell")
    fun countSell(@Body dto: Empty): Call<SellResp>

    @POST("member/auth/center/countMemberIncome")
    fun countIncome(@Body dto: Empty): Call<EarningResp>

    /**
     * 最新活动
     */
    @POST("member/auth/center/queryActivities")
    fun queryActivities(@Body dto: Empty): Call<CommonList<CustomInfo>>

    /**
     * Body values are typed Int, so only whole-number fields can be sent through this method.
     */
    @POST("member/auth/center/memberOrderManage")
    fun getMemberOrders(@Body params: Map<String, Int>): Call<CommonList<VipOrderInfo>>

    /**
     * MutableMap<String, Any> lets callers mix value types in one body, for example a number and a
     * string.
     */
    @POST("member/auth/searchMemberStar")
    fun searchMemberStar(@Body params: MutableMap<String, Any>): Call<CommonList<AccountInfo>>

    @POST("member/auth/searchMonthAddMember")
    fun searchMonthAddMember(@Body params: MutableMap<String, Any>): Call<CommonList<AccountInfo>>

    @POST("member/auth/starCenter")
    fun getStarCenter(@Body params: Map<String, Long>): Call<CustomerInfo>

    @POST("member/auth/withdrawal_record/queryWithdrawableAmount")
    fun queryWithdrawableAmount(@Body dto: Empty): Call<WithdrawResp>

    @POST("member/auth/withdrawal_record/apply")
    fun applyWithdrawal(@Body params: Pair<String, Long>): Call<Empty>

    /**
     * These four shop paths start with doc/api/app and end in .json, unlike the rest. They are
     * still relative and resolve against the same base URL.
     */
    @POST("doc/api/app/auth/memberShop/searchMemberShopItem.json")
    fun searchShopItems(@Body dto: Empty): Call<ShopListResp>

    @POST("doc/api/app/auth/memberShop/updateMemberShopItem.json")
    fun updateShopItem(@Body dto: VipShopReq): Call<Empty>

    @POST("doc/api/app/auth/memberShop/addMemberShopItem.json")
    fun addShopItem(@Body dto: Pair<String, Long>): Call<Empty>

    @POST("doc/api/app/auth/memberShop/deleteMemberShopItem.json")
    fun deleteShopItem(@Body dto: Pair<String, Long>): Call<Empty>

    /**
     * Unlike getMemberOrders, this takes a single key and Int value as a Pair rather than a map.
     */
    @POST("member/auth/withdrawal_record/queryMemberWithdrawalRecord")
    fun queryWithdrawalRecord(@Body dto: Pair<String, Int>): Call<CommonList<WithdrawInfo>>

    /**
     * The same WithdrawInfo bean is posted here and is also returned inside the withdrawal record
     * list above.
     */
    @POST("member/auth/withdrawal_record/addMemberPresentInfo")
    fun addPresentInfo(@Body params: WithdrawInfo): Call<Empty>

    @POST("member/auth/withdrawal_record/getMemberPresentInfo")
    fun getPresentInfo(@Body params: Empty): Call<WithdrawInfoResp>

    @POST("member/auth/apply_promotion_record/add")
    fun addPromotionRecord(@Body params: MutableMap<String, String>): Call<Empty>

    @POST("member/auth/gongmall/checkSign")
    fun checkSign(@Body empty: Empty): Call<SignResp>

    @POST("member/auth/gongmall/getTaxInfo")
    fun getTaxInfo(@Body param: Pair<String, Long>): Call<TaxResp>
}
