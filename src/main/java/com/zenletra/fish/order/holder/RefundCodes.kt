/*
 * Names the refund type and refund status codes so that OrderRefundHolder can turn returnType and
 * returnStatus into labels.
 */
package com.zenletra.fish.order.holder

object RefundCodes {
    const val returnTypeGoods = 1
    private const val returnTypeMoney = 2

    /** 拒绝*/
    const val statusRejected = -1

    /** 没有退单*/
    const val statusNone = 0

    /** 待处理*/
    const val statusPending = 1

    /** 通过审核*/
    const val statusApproved = 3

    /** 退款中*/
    const val statusRefunding = 7

    /** 已退款*/
    const val statusRefunded = 15
}
