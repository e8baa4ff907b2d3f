/*
 * Declares the member endpoints as Retrofit calls: login, profile, addresses and verification
 * records. Each is a POST that carries its parameter as the request body. Callers get an
 * implementation from getApi() or any of its aliases, all of which go to ApiClient.create, and
 * then execute or enqueue the returned Call. @JvmSuppressWildcards keeps Kotlin from writing
 * wildcard types into the Java signatures of these parameters, and Retrofit rejects wildcard
 * parameter types.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.bean.AddressInfo
import com.zenletra.fish.http.entity.resp.AddressListResp
import com.zenletra.fish.http.entity.resp.AddressResp
import com.zenletra.fish.http.entity.resp.AuthListResp
import com.zenletra.fish.http.entity.resp.AuthResp
import com.zenletra.fish.http.entity.resp.LoginResp
import com.zenletra.network.ApiClient
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 会员模块相关接口
 */
@JvmSuppressWildcards
interface MemberApi {

    companion object {
        /**
         * Calls ApiClient.create every time; whether that builds a new proxy or returns a cached
         * one is up to ApiClient.
         */
        fun getApi(): MemberApi {
            return ApiClient.create(MemberApi::class.java)
        }

        // The other names callers use for getApi().
        val instance: MemberApi get() = getApi()
        /**
         * Returns the companion itself, so holder.getApi() is the same as getApi().
         */
        val holder: Companion get() = this
        val service: MemberApi get() = getApi()
        fun service() = getApi()
        fun get() = getApi()
    }

    /**
     * Paths are relative, so Retrofit resolves them against the base URL of the Retrofit instance
     * ApiClient uses.
     */
    @POST("member/login/getMemberById")
    fun getMemberById(@Body map: Pair<String, String>): Call<LoginResp>

    @POST("member/auth/getUserInfoByToken")
    fun getUserInfoByToken(@Body map: Map<String, String>): Call<LoginResp>

    @POST("member/verification/getVerificationCode")
    fun getVerificationCode(@Body map: Pair<String, String>): Call<Empty>

    @POST("member/auth/setMobile")
    fun setMobile(@Body map: Map<String, String>): Call<LoginResp>

    @POST("member/login/loginByMobileAndVerificationCode")
    fun loginByMobileAndVerificationCode(@Body map: Map<String, String>): Call<LoginResp>

    @POST("member/login/logout")
    fun logout(@Body map: Empty): Call<Empty>

    @POST("member/auth/update/frdInviteId")
    fun updateFrdInviteId(@Body map: Pair<String, String>): Call<LoginResp>

    @POST("member/auth/updateMember")
    fun updateMember(@Body map: MutableMap<String, Any>): Call<LoginResp>

    @POST("member/auth/searchMemberAddressByMemberId")
    fun searchMemberAddresses(@Body map: Pair<String, Long>): Call<AddressListResp>

    @POST("member/auth/deleteMemberAddressById")
    fun deleteMemberAddress(@Body map: Pair<String, Long>): Call<Empty>

    @POST("member/auth/addOrUpdateMemberAddress")
    fun addOrUpdateAddress(@Body map: AddressInfo): Call<AddressResp>

    @POST("member/auth/updateMemberDefaultAddress")
    fun updateDefaultMemberAddress(@Body map: Pair<String, Long>): Call<Empty>

    @POST("member/login/loginAPPByWxCode")
    fun loginByWxCode(@Body params: MutableMap<String, Any>): Call<LoginResp>

    @POST("member/auth/updateMobile")
    fun updateMobile(@Body map: Map<String, String>): Call<LoginResp>

    @POST("member/auth/verified/queryMemberVerified")
    fun queryMemberVerified(@Body map: Pair<String, Long>): Call<AuthListResp>

    @POST("member/auth/verified/add")
    fun addMemberVerified(@Body map: Map<String, String>): Call<AuthResp>

    @POST("member/auth/verified/deleteMemberVerified")
    fun deleteMemberVerified(@Body map: Pair<String, Long>): Call<Empty>

    @POST("member/auth/verified/setMemberVerifiedDefaultStatus")
    fun setMemberVerifiedDefault(@Body map: Pair<String, Long>): Call<Empty>
}
