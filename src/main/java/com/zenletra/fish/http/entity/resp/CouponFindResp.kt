/*
 * Sorts CouponInfo entries into two nullable lists, receivedCouponVO and notReceiveCouponVO.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.CouponInfo

class CouponFindResp(
    val receivedCouponVO: MutableList<CouponInfo>?,
    val notReceiveCouponVO: MutableList<CouponInfo>?
)
