/*
 * Holds one order's buyer, consignee, price, status and time values as read-only properties, with
 * its sub-orders as a nullable list, and has no behaviour of its own.
 */
package com.zenletra.fish.http.entity.bean

/**
 * Not a data class, so two instances with equal fields still compare unequal; subOrderList may be
 * null, so readers must check it.
 */
class OrderInfo(
        val buyerId: Long,
        val buyerRemark: String,
        val consigneeAddress: String,
        val consigneeArea: String,
        val consigneeCity: String,
        val consigneeName: String,
        val consigneeProvince: String,
        val consigneeTele: String,
        val couponPrice: Long,
        val createTime: Long,
        val deliveryTime: Long,
        val editTime: Long,
        val freightPrice: Long,
        val id: Long,
        val identityCard: String,
        val itemPrice: Long,
        val memberCouponId: Long,
        val orderAbstract: String,
        val orderNo: String,
        val orderReturnStatus: Int,
        val orderStatus: Int,
        val orderType: String,
        val payPrice: Long,
        val payTime: Long,
        val payType: Int,
        val subOrderList: List<SubOrder>?,
        val subOrderNum: Int,
        val taxPrice: Long
)
