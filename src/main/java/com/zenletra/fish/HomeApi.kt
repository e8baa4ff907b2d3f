/*
 * Declares the Retrofit endpoints for the home screen: banners, recommended products, and the
 * product list for joining membership. Callers reach the service through the companion's get(),
 * which calls HomeApiProvider.create() on each call and so reaches ApiClient.create every time.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.resp.HomeBannerResp
import com.zenletra.fish.http.entity.resp.ProdListResp
import com.zenletra.network.ApiClient
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * <pre>
 * desc：首页相关
</pre> *
 */
@JvmSuppressWildcards
internal interface HomeApi {

    /**
     * 获取Banner数据
     */
    @POST("doc/api/common/bannerSuggest/suggestBanner.json")
    fun queryBanners(@Body req: Map<String, Long>): Call<HomeBannerResp>

    /**
     * 获取推荐商品列表
     */
    @POST("doc/api/common/suggestItem/suggestItem.json")
    fun suggestItems(@Body req: Pair<String, String>): Call<ProdListResp>

    /**
     * 获取加入会员相关商品列表
     */
    @POST("doc/api/h5/h5Home/joinMemberShipItemList.json")
    fun queryJoinMembershipItems(@Body params: Pair<String, Int>): Call<ProdListResp>

    object HomeApiProvider {
        fun create(): HomeApi {
            return ApiClient.create(HomeApi::class.java)
        }

    }

    companion object {
        @JvmField
        val INSTANCE = HomeApiProvider

        // The other names callers use for INSTANCE.create().
        fun get() = INSTANCE.create()
    }

}
