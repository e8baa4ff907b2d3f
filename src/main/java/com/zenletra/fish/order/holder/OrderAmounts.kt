/*
 * Mutable holder for an order's amount fields and item count, all starting at zero.
 */
package com.zenletra.fish.order.holder

class OrderAmounts {
    var goodsAmount: Long = 0
    var discountAmount: Long = 0
    var freightAmount: Long = 0
    var payAmount: Long = 0
    var couponAmount: Long = 0
    var itemCount: Int = 0
}
