/*
 * Declares the seller-side Retrofit endpoints: VIP orders, categories, item publishing and
 * editing, shop items, freight templates, and a few member calls. Each method only builds a POST
 * Call with the given map, pair or request object as its body; nothing is sent until the caller
 * executes or enqueues it. getFreightTemplates and freightTemplates post to the same path, while
 * updateUserInfo, sendSmsCode and setPayPassword use member paths outside the doc/api tree. The
 * companion builds the implementation through com.zenletra.network.ApiClient.create.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.req.ItemReq
import com.zenletra.fish.http.entity.resp.ItemResp
import com.zenletra.fish.http.entity.resp.ProdDetailResp
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * <pre>
 * desc：卖家相关api：会员购买、类目、商品发布、店铺商品、运费模板
</pre> *
 * Bodies are written without Java wildcards (Map<String, Any>, Pair<String, Long>), which Retrofit
 * refuses.
 */
@JvmSuppressWildcards
interface ApiClient {

    /**
     * 创建会员订单，返回支付串
     */
    @POST("doc/api/common/auth/vip/createVipOrder.json")
    fun createVipOrder(@Body req: Map<String, Int>): Call<SellerResp.VipPayResult>

    /**
     * 店铺主营类目
     */
    @POST("doc/api/common/auth/shop/categoryList.json")
    fun getCategoryList(@Body empty: Empty): Call<ItemResp.CategoryList>

    /**
     * 商品发布的三级类目树
     */
    @POST("doc/api/common/auth/item/categoryAll.json")
    fun getCategoryAll(@Body empty: Empty): Call<ItemResp.CategoryAll>

    /**
     * 卖家自己的商品详情（编辑回显）
     */
    @POST("doc/api/common/auth/item/sellerItemDetail.json")
    fun getItemDetail(@Body req: Pair<String, Long>): Call<ProdDetailResp>

    /**
     * 发布商品（status 1 草稿，0 提交审核）
     */
    @POST("doc/api/common/auth/item/upload.json")
    fun uploadItem(@Body req: ItemReq.UploadItem): Call<Empty>

    /**
     * 修改商品
     */
    @POST("doc/api/common/auth/item/modify.json")
    fun modifyItem(@Body req: ItemReq.ModifyItem): Call<Empty>

    /**
     * 卖家商品列表，type 0 出售中，1 仓库中
     */
    @POST("doc/api/common/auth/item/sellerItems.json")
    fun sellerItems(@Body req: Map<String, Int>): Call<ItemResp.ProdManagerList>

    /**
     * 店铺首页商品（分页）
     */
    @POST("doc/api/common/shop/items.json")
    fun getShopProducts(@Body req: Map<String, Any>): Call<ItemResp.ShopProdList>

    /**
     * 店铺的运费模板列表
     */
    @POST("doc/api/common/auth/freightTemplate/list.json")
    fun getFreightTemplates(@Body req: Map<String, Long>): Call<ItemResp.FreightTemplates>

    /**
     * 同 getFreightTemplates
     */
    @POST("doc/api/common/auth/freightTemplate/list.json")
    fun freightTemplates(@Body req: Map<String, Long>): Call<ItemResp.FreightTemplates>

    /**
     * 单个运费模板
     */
    @POST("doc/api/common/auth/freightTemplate/detail.json")
    fun getFreightTemplate(@Body req: Pair<String, Long>): Call<ItemResp.FreightTemplateResp>

    /**
     * Adds a freight template described by ItemReq.AddFreightTemplate; the response type is Empty.
     */
    @POST("doc/api/common/auth/freightTemplate/add.json")
    fun addFreightTemplate(@Body req: ItemReq.AddFreightTemplate): Call<Empty>

    /**
     * Edits an existing template from ItemReq.EditFreightTemplate; the response type is Empty.
     */
    @POST("doc/api/common/auth/freightTemplate/edit.json")
    fun editFreightTemplate(@Body req: ItemReq.EditFreightTemplate): Call<Empty>

    /**
     * Deletes a template; like getFreightTemplate it takes a single-pair body.
     */
    @POST("doc/api/common/auth/freightTemplate/delete.json")
    fun deleteFreightTemplate(@Body req: Pair<String, Long>): Call<Empty>

    /**
     * 运费模板可选的地区（大区及其省份）
     */
    @POST("doc/api/common/auth/freightTemplate/areas.json")
    fun transAreas(@Body empty: Empty): Call<ItemResp.TransAreas>

    /**
     * 修改会员资料（微信号），与 MemberApi.updateMember 同一接口
     */
    @POST("member/auth/updateMember")
    fun updateUserInfo(@Body req: MutableMap<String, Any?>): Call<com.zenletra.fish.http.entity.resp.LoginResp>

    /**
     * 发送短信验证码，与 MemberApi.getVerificationCode 同一接口
     */
    @POST("member/verification/getVerificationCode")
    fun sendSmsCode(@Body req: Pair<String, String>): Call<Empty>

    /**
     * 设置支付密码 {mobile, code, password, confirm}
     */
    @POST("member/auth/setPayPassword")
    fun setPayPassword(@Body req: Map<String, String>): Call<Empty>

    /**
     * Callers get the service through network.ApiClient.create, under the names they use.
     */
    companion object {
        // Every accessor in this companion ends here. The fully qualified name is needed because
        // this interface is itself called ApiClient, so the short name would mean
        // com.zenletra.fish.ApiClient.
        fun api(): ApiClient {
            return com.zenletra.network.ApiClient.create(ApiClient::class.java)
        }

        // The other names callers use for api().
        @get:JvmName("instanceValue")
        val instance: Companion get() = this
        // instance and holder return the companion, not the service, so callers still call api()
        // or another accessor on them; the others return the service at once. The getter of
        // instance is renamed instanceValue for Java because its default name getInstance would
        // clash with getInstance().
        val holder: Companion get() = this
        val service: ApiClient get() = api()
        fun service() = api()
        fun getInstance() = api()
        fun getApi() = api()
    }
}
