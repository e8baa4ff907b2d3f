/*
 * Declares the Retrofit endpoints for identity verification, the seller's shops and account, and
 * the member SMS and phone-binding calls. getVerifyInfo and getVerify share one path, as do
 * getVipInfo and vipInfo, so either name of a pair returns the same data. The companion hands out
 * the implementation through com.zenletra.network.ApiClient.create.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.network.ApiClient
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * <pre>
 * desc：实名认证、卖家店铺与账户相关api
</pre> *
 */
@JvmSuppressWildcards
interface ApiClient4 {

    /**
     * 实名认证状态
     */
    @POST("doc/api/common/auth/member/verifyInfo.json")
    fun getVerifyInfo(@Body empty: Empty): Call<SellerResp.Verify>

    /**
     * 同 getVerifyInfo
     */
    @POST("doc/api/common/auth/member/verifyInfo.json")
    fun getVerify(@Body empty: Empty): Call<SellerResp.Verify>

    /**
     * 提交实名信息（姓名、身份证号）
     */
    @POST("doc/api/common/auth/member/submitIdentity.json")
    fun submitIdentity(@Body req: Map<String, String>): Call<SellerResp.Verify>

    /**
     * 卖家的店铺列表与今日数据
     */
    @POST("doc/api/common/auth/seller/vipInfo.json")
    fun getVipInfo(@Body empty: Empty): Call<SellerResp.VipInfo>

    /**
     * 同 getVipInfo
     */
    @POST("doc/api/common/auth/seller/vipInfo.json")
    fun vipInfo(@Body empty: Empty): Call<SellerResp.VipInfo>

    /**
     * 卖家账户：余额与保证金
     */
    @POST("doc/api/common/auth/seller/account.json")
    fun account(@Body empty: Empty): Call<SellerResp.Account>

    /**
     * 发送短信验证码，与 MemberApi.getVerificationCode 同一接口
     */
    @POST("member/verification/getVerificationCode")
    fun sendSmsCode(@Body req: Pair<String, String>): Call<Empty>

    /**
     * 绑定手机号，与 MemberApi.setMobile 同一接口
     */
    @POST("member/auth/setMobile")
    fun bindPhone(@Body req: Map<String, String>): Call<com.zenletra.fish.http.entity.resp.LoginResp>

    /**
     * Callers get the service through ApiClient.create, under the names they use.
     */
    companion object {
        // ApiClient resolves to the imported network class here, not the same-package seller
        // interface.
        fun api(): ApiClient4 {
            return ApiClient.create(ApiClient4::class.java)
        }

        // The other names callers use for api().
        @get:JvmName("serviceValue")
        val service: ApiClient4 get() = api()
        // The getter of the service property is renamed serviceValue for Java because its default
        // name getService would clash with getService().
        fun service() = api()
        // getService(), newInstance() and getInstance() are plain aliases of api().
        fun getService() = api()
        fun newInstance() = api()
        fun getInstance() = api()
    }
}
