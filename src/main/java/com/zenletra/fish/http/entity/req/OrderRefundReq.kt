/*
 * Refund or return request for an order, listing each SKU with its quantity and goods status.
 */
package com.zenletra.fish.http.entity.req

class OrderRefundReq(
    val orderNo: String,
    val returnType: Int,
    val reasonOption: String,
    val skuList: List<OrderRefundSkuNum>) {

    /**
     * Reason and pictures start null and stay unset unless the caller assigns them.
     */
    var reason: String? = null
    var pics: List<String>? = null

    class OrderRefundSkuNum(val skuId: Long, val quantity: Int, val goodsStatus: String)

}
