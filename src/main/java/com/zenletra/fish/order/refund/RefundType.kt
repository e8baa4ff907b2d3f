package com.zenletra.fish.order.refund

/**
 * returnType of a refund application: a received (or shipped) order returns the goods and then
 * refunds (退货退款), an order not shipped yet only refunds the money (退款). The codes are those
 * of RefundCodes.returnTypeGoods / returnTypeMoney.
 */
object RefundType {
    private const val RETURN_GOODS = 1
    private const val REFUND_ONLY = 2

    fun defaultType() = RETURN_GOODS

    fun shipType() = REFUND_ONLY
}
