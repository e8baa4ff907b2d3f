/*
 * Declares the after-sales and logistics Retrofit endpoints: refund lists, details, applications
 * and cancellation, express companies, return and shipping logistics, and address changes. Each
 * method builds a POST Call without sending it. refundDetail and getReturnDetail share one path,
 * and expressCompanies and transCompanies share another but parse the answer into different types,
 * ExpressResp and SellerReq.TransCompanys.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.bean.OrderDetail
import com.zenletra.fish.http.entity.bean.RefundInfo
import com.zenletra.fish.http.entity.req.OrderRefundReq
import com.zenletra.fish.http.entity.req.SellerReq
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.http.entity.resp.ExpressResp
import com.zenletra.fish.http.entity.resp.OrderReturnResp
import com.zenletra.fish.http.entity.resp.ReturnDetailResp
import com.zenletra.network.ApiClient
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * <pre>
 * desc：售后（退款、退货物流）与发货物流相关api
</pre> *
 * Bodies are written without Java wildcards (Map<String, Any>, Pair<String, Any?>), which Retrofit
 * refuses.
 */
@JvmSuppressWildcards
interface ApiClient2 {

    /**
     * 售后单列表，每个售后单带它的商品明细
     */
    @POST("doc/api/common/auth/order/queryReturnOrder.json")
    fun refundList(@Body req: Map<String, Int>): Call<CommonList<RefundInfo>>

    /**
     * 某子单中某个商品的售后详情
     */
    @POST("doc/api/common/auth/order/returnDetail.json")
    fun refundDetail(@Body req: Map<String, Any>): Call<ReturnDetailResp>

    /**
     * 同 refundDetail，申请页重新申请时读取原申请
     */
    @POST("doc/api/common/auth/order/returnDetail.json")
    fun getReturnDetail(@Body req: Map<String, Any>): Call<ReturnDetailResp>

    /**
     * 撤销售后申请
     */
    @POST("doc/api/common/auth/order/cancelReturn.json")
    fun cancelRefund(@Body req: Map<String, Any>): Call<Empty>

    /**
     * 子单详情（收货地址、子单及其商品）
     */
    @POST("doc/api/common/auth/order/subOrderDetail.json")
    fun getOrderDetail(@Body req: Pair<String, Any?>): Call<OrderDetail>

    /**
     * 售后申请
     */
    @POST("doc/api/common/auth/order/refunds.json")
    fun applyRefund(@Body req: OrderRefundReq): Call<OrderReturnResp>

    /**
     * 物流公司列表
     */
    @POST("doc/api/common/auth/order/expressCompany.json")
    fun expressCompanies(@Body empty: Empty): Call<ExpressResp>

    /**
     * 物流公司列表（发货），同 expressCompanies
     */
    @POST("doc/api/common/auth/order/expressCompany.json")
    fun transCompanies(@Body empty: Empty): Call<SellerReq.TransCompanys>

    /**
     * 填写退货物流
     */
    @POST("doc/api/common/auth/order/returnLogistics.json")
    fun submitLogistics(@Body req: Map<String, Any>): Call<Empty>

    /**
     * 卖家发货：填写物流
     */
    @POST("doc/api/common/auth/order/writeLogistics.json")
    fun logistics(@Body req: SellerReq.LogisticsReq): Call<Empty>

    /**
     * 修改订单收货地址
     */
    @POST("doc/api/common/auth/order/updateOrder.json")
    fun updateOrder(@Body req: Map<String, Any>): Call<Empty>

    /**
     * Callers get the service through ApiClient.create, under the names they use.
     */
    companion object {
        // ApiClient here is the imported com.zenletra.network.ApiClient, not this package's seller
        // interface of the same name, because an explicit import takes precedence over
        // same-package declarations.
        fun api(): ApiClient2 {
            return ApiClient.create(ApiClient2::class.java)
        }

        // The other names callers use for api().
        fun instance() = api()
        // instance() and service() are plain aliases; each call goes back to api() and so to
        // ApiClient.create.
        fun service() = api()
    }
}
