/*
 * Holds one coupon with its validity dates, status flags and optional item restrictions. Money is
 * stored as integer hundredths of the currency unit. amount() and threshold() turn denomination
 * and thresholdPrice into display strings.
 */
package com.zenletra.fish.http.entity.bean

import com.zenletra.fish.util.PriceFormatter

class CouponInfo (
        val couponId: Long,                //          优惠券id
        val activityId: Long?,            //          活动id
        val couponType: Int,              //          优惠券类型
        val createTime: Long,             //          创建时间
        val denomination: Long,              //          优惠券金额
        val editTime: Long,               //          修改时间
        val endDate: Long,                //          优惠券结束时间
        val itemIds: List<Long>?,               //          指定商品id
        val id: Long,                     //          优惠券id
        val mid: Long,                    //          会员id
        val name: String,                 //          优惠券名称
        val orderNo: String,              //          订单编号
        val remark: String,               //          优惠券说明
        val startDate: Long,              //          优惠券开始时间
        val thresholdPrice: Long,            //          优惠券使用门槛
        var received:Boolean,
        var used:Boolean ) {            //          优惠券状态 true :已使用  false ： 未使用

    /**
     * Whole amounts are printed with no decimals, so 500 gives "5". Any other value is divided as
     * a Float and passed to PriceFormatter's default formatter, so 250 becomes 2.5f before
     * formatting.
     */
    fun amount(): String {
        if (denomination % 100 == 0L) {
            return "" + denomination / 100
        } else {
            return "" + PriceFormatter.getDefaultFormatter()
                    .format(denomination / 100f)
        }
    }

    /**
     * Uses the same rule for thresholdPrice. For example, 10000 gives "100", and 9950 becomes
     * 99.5f and is passed to the formatter.
     */
    fun threshold(): String {
        if (thresholdPrice % 100 == 0L) {
            return "" + thresholdPrice / 100
        } else {
            return "" + PriceFormatter
                    .getDefaultFormatter().format(thresholdPrice / 100f)
        }
    }
}
