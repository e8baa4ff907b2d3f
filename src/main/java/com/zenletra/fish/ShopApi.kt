/*
 * Declares the Retrofit POST endpoints behind a member's shop: the public home preview, the
 * owner's editable home, shop info, custom modules (the style list, then get, save, sort and
 * delete), product-pool searches and materials. The companion's getApi asks ApiClient.create for
 * an implementation of this interface. Every other accessor, including ApiService.service, ends in
 * that same call. Bodies are Empty when there are no parameters, a Pair for one named value, a
 * MutableMap for multi-field saves, or a request type, and they are written by whatever converter
 * ApiClient configures.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.bean.ShopProd
import com.zenletra.fish.http.entity.req.ModuleSortReq
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.http.entity.resp.ShopInfoResp
import com.zenletra.fish.http.entity.resp.ShopModeResp
import com.zenletra.fish.http.entity.resp.ShopModuleResp
import com.zenletra.fish.http.entity.resp.ShopPoolResp
import com.zenletra.fish.http.entity.resp.ShopResp
import com.zenletra.fish.http.entity.resp.ShopStuffResp
import com.zenletra.network.ApiClient
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 会员店铺装修相关接口：店铺首页、店铺信息、自定义模块、商品池、素材
 */
@JvmSuppressWildcards
interface ShopApi {

    /**
     * Callers get the service through ApiClient.create, with this interface as the contract.
     */
    companion object {
        /**
         * Each call goes through ApiClient.create; any caching is up to ApiClient.
         */
        fun getApi(): ShopApi {
            return ApiClient.create(ShopApi::class.java)
        }

        // The other forms callers use for getApi(): ShopApi.service.request(),
        // ShopApi.instance.service() and ShopApi.instance().
        val service: Companion get() = this
        fun request() = getApi()
        /**
         * Returns the companion, not a ShopApi, so ShopApi.instance.service() resolves to
         * service() below, while ShopApi.instance() resolves to the function.
         */
        val instance: Companion get() = this
        fun service() = getApi()
        fun instance() = getApi()
    }

    // The form ShopEditActivity uses: ShopApi.ApiService.service().
    object ApiService {
        fun service() = ShopApi.getApi()
    }

    /**
     * 某会员的店铺首页（预览）
     */
    @POST("doc/api/app/memberShop/shopHome.json")
    fun shopHome(@Body mid: Pair<String, Long>): Call<ShopResp>

    /**
     * 自己的店铺首页（装修）
     */
    @POST("doc/api/app/auth/memberShop/getShopHome.json")
    fun getShopHome(@Body dto: Empty): Call<ShopResp>

    /**
     * The keys in params must match what the server reads; nothing here checks them.
     */
    @POST("doc/api/app/auth/memberShop/setMaterialDisplay.json")
    fun setStuffDisplay(@Body params: MutableMap<String, Any>): Call<Empty>

    @POST("doc/api/app/auth/memberShop/sortShopMode.json")
    fun sortModules(@Body req: ModuleSortReq): Call<Empty>

    @POST("doc/api/app/auth/memberShop/deleteShopMode.json")
    fun deleteModule(@Body id: Pair<String, Long>): Call<Empty>

    @POST("doc/api/app/auth/memberShop/getShopInfo.json")
    fun getShopInfo(@Body id: Pair<String, Long>): Call<ShopInfoResp>

    @POST("doc/api/app/auth/memberShop/updateShopInfo.json")
    fun updateShopInfo(@Body params: MutableMap<String, Any>): Call<Empty>

    /**
     * 可选的模块样式
     */
    @POST("doc/api/app/auth/memberShop/shopModeList.json")
    fun getShopModes(@Body dto: Empty): Call<ShopModeResp>

    @POST("doc/api/app/auth/memberShop/getShopMode.json")
    fun getShopModule(@Body id: Pair<String, Long>): Call<ShopModuleResp>

    /**
     * 商品池（searchType）中的商品
     */
    @POST("doc/api/app/auth/memberShop/searchItems.json")
    fun getSearchProds(@Body searchType: Pair<String, String>): Call<CommonList<ShopProd>>

    /**
     * Saves a whole module from a map built by the caller; compare getShopModule, which reads one
     * module by id.
     */
    @POST("doc/api/app/auth/memberShop/saveShopMode.json")
    fun saveShopModule(@Body params: MutableMap<String, Any>): Call<Empty>

    /**
     * 素材可关联的商品池
     */
    @POST("doc/api/app/auth/memberShop/searchPools.json")
    fun getShopPools(@Body dto: Empty): Call<ShopPoolResp>

    @POST("doc/api/app/auth/memberShop/getMaterial.json")
    fun getShopStuff(@Body id: Pair<String, Long>): Call<ShopStuffResp>

    /**
     * Unlike the other map bodies, values here may be null; how nulls are written depends on the
     * converter.
     */
    @POST("doc/api/app/auth/memberShop/updateMaterial.json")
    fun updateStuff(@Body params: MutableMap<String, Any?>): Call<Empty>
}
