/*
 * Order request that extends PreOrder with a payment type, a non-null address, and optional
 * member-verification and coupon ids.
 */
package com.zenletra.fish.http.entity.req

class RealOrder(buySkus: List<PreOrderInfo>, val payType: Int, addressId: Long, var memberVerifiedId: Long?, var couponId: Long?) : PreOrder(buySkus, addressId)
