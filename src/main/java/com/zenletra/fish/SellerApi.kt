/*
 * Declares the one POST that fetches the seller's verification info; instance builds the service
 * through ApiClient.create on every read.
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
 * desc：卖家实名认证状态，与 ApiClient4.getVerifyInfo 同一接口
</pre> *
 */
@JvmSuppressWildcards
interface SellerApi {

    @POST("doc/api/common/auth/member/verifyInfo.json")
    fun verify(@Body empty: Empty): Call<SellerResp.Verify>

    companion object {
        val instance: SellerApi get() = ApiClient.create(SellerApi::class.java)
    }
}
