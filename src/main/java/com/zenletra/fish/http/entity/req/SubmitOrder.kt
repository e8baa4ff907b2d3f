/*
 * Order submission data class; buySkus holds BuySku entries alongside address and payment type.
 */
package com.zenletra.fish.http.entity.req

data class SubmitOrder(
    var addressId: Long,
    var amount: Int,
    var buySkus: List<BuySku>,
    var expansionType: String,
    var payType: Int
)
