/*
 * Holds one return record for an order and sub-order, with prices, status, type, reason, check
 * message and the returned item lines.
 */
package com.zenletra.fish.http.entity.bean

/**
 * orderReturnDetailList is nullable, so it can be absent.
 */
class OrderRefund(
        val actualPrice: Long,
        val checkMessage: String,
        val id: Long,
        val itemPrice: Long,
        val createTime: Long,
        val operateTime: Long,
        val editTime: Long,
        val operateUser: String,
        val orderNo: String,
        val orderReturnDetailList: List<OrderSkuInfo>?,
        val payType: Int,
        val reason: String,
        val returnStatus: Int,
        val returnType: Int,
        val subOrderNo: String
)
