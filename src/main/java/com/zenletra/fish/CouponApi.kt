/*
 * Declares the Retrofit endpoints for coupons: listing a member's coupons, claiming one, and
 * finding the coupons for a product. The path for addMemberCoupon starts with a slash, so Retrofit
 * resolves it from the host root instead of under the base URL's path. Callers use either the
 * service field or api(), and both go through CouponApiProvider.create().
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.bean.CouponInfo
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.http.entity.resp.CouponAddResp
import com.zenletra.fish.http.entity.resp.CouponFindResp
import com.zenletra.network.ApiClient
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * <pre>
 * desc：优惠卡券相关接口
</pre> *
 */
@JvmSuppressWildcards
internal interface CouponApi {

    /*
    查询会员优惠券列表
     */
    @POST("doc/api/common/auth/coupon/coupons.json")
    fun queryCoupons(@Body params: Map<String, Int>): Call<CommonList<CouponInfo>>

    /*
    领取会员优惠券
     */
    @POST("/doc/api/common/auth/coupon/addMemberCoupon.json")
    fun addMemberCoupon(@Body req: Pair<String, Long>): Call<CouponAddResp>

    /*
    查询商品的优惠券(已领取和未领取)
     */
    @POST("doc/api/common/coupon/findCoupons.json")
    fun findCoupons(@Body req: Pair<String, Long>): Call<CouponFindResp>

    object CouponApiProvider {
        fun create(): CouponApi {
            return ApiClient.create(CouponApi::class.java)
        }

    }

    /**
     * service is created once, when this companion is first initialized, and is shared after that.
     * api() calls create() on every call.
     */
    companion object {
        @JvmField
        val INSTANCE = CouponApiProvider

        // The other names callers use for INSTANCE.create().
        @JvmField
        val service: CouponApi = INSTANCE.create()
        fun api() = INSTANCE.create()
    }
}
