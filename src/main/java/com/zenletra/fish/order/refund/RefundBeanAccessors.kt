package com.zenletra.fish.order.refund

import com.zenletra.fish.http.entity.bean.OrderItemSku
import com.zenletra.fish.http.entity.bean.SubOrder
import com.zenletra.fish.http.entity.req.OrderRefundReq
import com.zenletra.fish.order.holder.OrderStatus

// The getter and setter forms RefundApplyActivity reads and writes these values by.

fun RefundGoodsStatus.getTitle() = title

fun RefundGoodsStatus.getStatus() = status

fun OrderStatus.getStatus() = status

fun OrderItemSku.getSkuId() = skuId

fun OrderItemSku.getQuantity() = quantity

fun OrderItemSku.getSellPrice() = sellPrice

fun OrderItemSku.getOrderStatus() = orderStatus

fun OrderRefundReq.setPics(pics: List<String?>?) {
    this.pics = pics?.filterNotNull()
}

fun OrderRefundReq.setReason(reason: String?) {
    this.reason = reason
}

/**
 * The sub-order of the refund screen's order detail is the one the order list reads: its number
 * and SKU lines are in subOrderDO.
 */
val SubOrder.orderNo: String
    get() = subOrderDO?.orderNo ?: ""

/**
 * The SKU lines of the sub-order, each with the sub-order's numbers and status (a line's status is
 * its sub-order's).
 */
fun SubOrder.getOrderItemSkuList(): List<OrderItemSku>? {
    val sub = subOrderDO ?: return null
    return sub.orderItemSkuList?.map {
        OrderItemSku(it.itemId, it.itemName, it.id, sub.orderNo, 0, sub.orderStatus, 0, it.picUrl,
                it.quantity, it.sellPrice, 0, it.skuGroupCode, it.skuId, it.skuValue,
                sub.subOrderNo, it.weight.toFloat())
    }
}
