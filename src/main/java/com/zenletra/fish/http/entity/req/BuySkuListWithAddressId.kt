/*
 * Pairs a mutable BuySku list with one Long address identifier.
 */
package com.zenletra.fish.http.entity.req

class BuySkuListWithAddressId(
    val buySkus: MutableList<BuySku>,
    val addressId: Long
)
