/*
 * Declares the Retrofit endpoints for products: listing by category, the category's recommendation
 * picture, product detail, and the member's collection list with deletion. Callers use either the
 * service field, which is built once when the companion initializes, or get(), which calls
 * ProductApiProvider.create() and so ApiClient.create on every call.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.resp.CategoryRecommendResp
import com.zenletra.fish.http.entity.resp.CollectionListResp
import com.zenletra.fish.http.entity.resp.ProdDetailResp
import com.zenletra.fish.http.entity.resp.ProdListResp
import com.zenletra.network.ApiClient
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * <pre>
 * desc：商品相关api
</pre> *
 */
@JvmSuppressWildcards
internal interface ProductApi {

    /**
     * 查询分类商品列表
     */
    @POST("doc/api/common/pageHome/findItemByCatId.json")
    fun queryProductsByCategory(@Body request: Map<String, Any>): Call<ProdListResp>

    /**
     * 查询分类推荐图
     */
    @POST("doc/api/common/suggest_item/catRecommendPicByCatId.json")
    fun queryCategoryRecommend(@Body data: Pair<String, Long>): Call<CategoryRecommendResp>

    /**
     * 查询商品详情
     */
    @POST("doc/api/app/item/detail.json")
    fun queryProductDetail(@Body req: Pair<String, Long>): Call<ProdDetailResp>

    /**
     * 查询商品收藏列表
     */
    @POST("doc/api/app/auth/memberCollect/searchCollect.json")
    fun searchCollections(@Body req: Pair<String, Int>): Call<CollectionListResp>

    /**
     * 删除商品收藏
     */
    @POST("doc/api/app/auth/memberCollect/deleteCollect.json")
    fun deleteCollection(@Body req: Pair<String, Long>): Call<Empty>

    object ProductApiProvider {
        fun create(): ProductApi {
            return ApiClient.create(ProductApi::class.java)
        }
    }

    companion object {
        @JvmField
        val INSTANCE = ProductApiProvider

        // The other names callers use for INSTANCE.create().
        @JvmField
        val service: ProductApi = INSTANCE.create()
        fun get() = INSTANCE.create()
    }
}
