/*
 * Declares the Retrofit endpoints for orders and the shopping cart. An order has a preview step
 * that takes a PreOrder and a submit step that takes a RealOrder, both returning the response
 * types shown. The 399 variants use separate paths but take and return the same types. After-sales
 * work goes through requestRefund, queryRefunds and queryRefundProgress, and the cart calls list,
 * add, count and delete items. Calls with nothing to send pass Empty as the body, and many
 * single-value requests pass a Pair, which the converter set up by ApiClient serializes. Each
 * method only builds a Call and leaves enqueueing to the caller.
 */
package com.zenletra.fish

import com.zenletra.fish.http.entity.bean.OrderRefund
import com.zenletra.fish.http.entity.req.DeleteAll
import com.zenletra.fish.http.entity.req.OrderRefundReq
import com.zenletra.fish.http.entity.req.PreOrder
import com.zenletra.fish.http.entity.req.RealOrder
import com.zenletra.fish.http.entity.resp.CartCountResp
import com.zenletra.fish.http.entity.resp.CartListResp
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.http.entity.resp.OrderListResp
import com.zenletra.fish.http.entity.resp.OrderPayResp
import com.zenletra.fish.http.entity.resp.OrderPreResp
import com.zenletra.fish.http.entity.resp.OrderResp
import com.zenletra.fish.http.entity.resp.OrderReturnResp
import com.zenletra.fish.http.entity.resp.OrderSubResp
import com.zenletra.fish.http.entity.resp.OrderTransResp
import com.zenletra.network.ApiClient
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * <pre>
 * desc：订单、购物车相关api
</pre> *
 */
@JvmSuppressWildcards
internal interface OrderApi {

    /**
     * 创建订单预览
     */
    @POST("doc/api/common/auth/order/previewOrder.json")
    fun previewOrder(@Body preOrder: PreOrder): Call<OrderPreResp>

    /**
     * 创建订单
     */
    @POST("doc/api/common/auth/order/submitOrder.json")
    fun submitOrder(@Body realOrder: RealOrder): Call<OrderPayResp>

    /**
     * 预览订单399系列商品
     */
    @POST("doc/api/common/auth/order/previewOrder399.json")
    fun previewOrder399(@Body preOrder: PreOrder): Call<OrderPreResp>

    /**
     * 下单399系列商品
     */
    @POST("doc/api/common/auth/order/submitOrder399.json")
    fun submitOrder399(@Body realOrder: RealOrder): Call<OrderPayResp>

    /**
     * 支付订单
     */
    @POST("doc/api/common/auth/order/payOrder.json")
    fun payOrder(@Body param: Map<String, Any>): Call<OrderPayResp>

    /**
     * 查询订单列表
     */
    @POST("doc/api/common/auth/order/query.json")
    fun queryOrders(@Body req: Map<String, Int>): Call<OrderListResp>

    /**
     * 查询订单详情
     */
    @POST("doc/api/common/auth/order/detail.json")
    fun queryOrderDetail(@Body data: Pair<String, String>): Call<OrderResp>

    /**
     * 查询订单子单列表
     */
    @POST("doc/api/common/auth/order/querySubOrder.json")
    fun querySubOrder(@Body data: Pair<String, String>): Call<OrderSubResp>

    /**
     * 查询售后单列表
     */
    @POST("doc/api/common/auth/order/queryReturnOrder.json")
    fun queryRefunds(@Body req: Map<String, Int>): Call<CommonList<OrderRefund>>

    /**
     * 取消订单
     */
    @POST("doc/api/common/auth/order/cancel.json")
    fun cancelOrder(@Body req: Pair<String, String>): Call<Empty>

    /**
     * 售后申请
     */
    @POST("doc/api/common/auth/order/refunds.json")
    fun requestRefund(@Body req: OrderRefundReq): Call<OrderReturnResp>

    /**
     * 售后单查询售后进度
     */
    @POST("doc/api/common/auth/order/progress.json")
    fun queryRefundProgress(@Body req: Map<String, String>): Call<OrderReturnResp>

    /**
     * 确认收货
     */
    @POST("doc/api/common/auth/order/confirm.json")
    fun confirmOrder(@Body req: Pair<String, String>): Call<Empty>

    /**
     * 物流查询
     */
    @POST("doc/api/common/auth/order/express.json")
    fun queryExpress(@Body req: Pair<String, String>): Call<OrderTransResp>

    /**
     * 购物车查询
     */
    @POST("doc/api/common/auth/memberShoppingCart/findMemberShoppingCart")
    fun queryCart(@Body empty: Empty): Call<CartListResp>

    /**
     * 购物车加入商品
     */
    @POST("doc/api/common/auth/memberShoppingCart/saveOrUpdate")
    fun saveCartItem(@Body params: Map<String, Any>): Call<Empty>

    /**
     * 删除购物车中的商品
     */
    @POST("doc/api/common/auth/memberShoppingCart/deleteId.json")
    fun deleteCartItem(@Body req: Pair<String, Long>): Call<Empty>

    /**
     * 删除购物车中的所有商品
     */
    @POST("doc/api/common/auth/memberShoppingCart/deleteIds.json")
    fun deleteCartItems(@Body req: DeleteAll): Call<Empty>

    /**
     * 获取购物车中商品的数量
     */
    @POST("doc/api/common/auth/memberShoppingCart/countShoppingCartNum.json")
    fun countCartItems(@Body empty: Empty): Call<CartCountResp>

    /**
     * Builds the service by handing this interface to ApiClient.create. The companion's field and
     * functions all go through here.
     */
    object OrderApiProvider {
        fun create(): OrderApi {
            return ApiClient.create(OrderApi::class.java)
        }
    }

    companion object {
        @JvmField
        val INSTANCE = OrderApiProvider

        // The other names callers use for INSTANCE.create().
        @JvmField
        val service: OrderApi = INSTANCE.create()
        fun service() = INSTANCE.create()
        fun getService() = INSTANCE.create()
        fun get() = INSTANCE.create()
        fun api() = INSTANCE.create()
    }
}
