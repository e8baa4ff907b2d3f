/*
 * Carries a payment result: totals, pay type, payString, the main order, sub-orders, coupons and
 * optional wxPayInfo values.
 */
package com.zenletra.fish.http.entity.bean

class PayInfo(
        val flag: Int,
        val freightPrice: Long,
        val itemPrice: Long,
        val payString: String,
        val payType: Int,
        val success: Boolean,
        val mainOrder: OrderInfo?,
        val subOrderList: List<SubOrder>?,
        val memberCouponList: List<CouponInfo>?,
        val weixinBackVO: wxPayInfo?
) {
    /**
     * Nested, not inner, so it holds no reference to a PayInfo and can be built alone.
     */
    class wxPayInfo(
            val appid: String,
            val noncestr: String,
            val `pack`: String,
            val partnerid: String,
            val prepayid: String,
            val sign: String,
            val timestamp: Long
    )
}
