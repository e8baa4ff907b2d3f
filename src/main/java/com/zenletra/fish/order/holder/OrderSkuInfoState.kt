/*
 * Holds one order item's display and refund data as OrderSkuHolder reads it. That holder divides
 * price by 100 for display.
 */
package com.zenletra.fish.order.holder

class OrderSkuInfoState{
    var remark: String = ""

    /** 当前订单状态 */
    var statusCode: Int = -1

    /**
     * OrderSkuHolder offers a refund only while this value is below 3.
     */
    var refundStatus:Int = 0

    var title: String = ""
    var picUrl: String = ""
    var originalPrice: Long = 0
    var discount: Long = 0
    var subtitle: String = ""
    var paidPrice: Long = 0
    var price: Long = 0
    var quantity: Int = 0
    var note: String = ""

    var refundable: Boolean = false
}
