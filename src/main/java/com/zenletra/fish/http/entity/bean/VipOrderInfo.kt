/*
 * Read-only record of one member order: the buyer's details, the commission amount and status, the
 * creation time and the order number.
 */
package com.zenletra.fish.http.entity.bean

class VipOrderInfo(
    val buyerAvatar: String,
    val buyerId: Long,
    val buyerNickName: String,
    val commissionPrice: Long,
    val commssionStatus: String,
    val createTime: Long,
    val orderNo: String
)
