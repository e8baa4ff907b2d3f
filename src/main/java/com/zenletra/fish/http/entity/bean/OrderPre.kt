/*
 * Groups an order preview: optional address, verification, main order, price totals, coupons and
 * sub-orders, plus flag and success.
 */
package com.zenletra.fish.http.entity.bean

class OrderPre(
        val address: AddressInfo?,
        val verified: AuthInfo?,
        val flag: Int,
        val freightPrice: Long,
        val itemPrice: Long,
        val payType: Int,
        val mainOrder: OrderInfo?,
        val subOrderList: List<SubOrder>?,
        val memberCouponList: List<CouponInfo>?,
        val success: Boolean
)
