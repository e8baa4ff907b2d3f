/*
 * Mutable per-order state that OrderFooterViewHolder.bind reads and attaches as the tag of each
 * action button.
 */
package com.zenletra.fish.order.holder

class OrderDetail {
    var type: Int = 0
    var productCount = 0
    var payAmount: Long = 0
    var freightAmount: Long = 0
    var totalAmount: Long = 0
    var refundAmount: Long = 0
    var sortIndex: Int = 0
    var canCancel: Boolean = false
    var countdownStart: Long = 0
    var orderNo: String = ""
    var orderStatus: Int = -1
    var tradeNo: String = ""
    var deliveryStatus: Int = -1
}
