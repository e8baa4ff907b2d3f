/*
 * Wraps a mutable list of BuySku entries as one object.
 */
package com.zenletra.fish.http.entity.req

class BuySkuList(val buySkus: MutableList<BuySku>)
