/*
 * Base order-request body of SKU amounts and an optional address; isApp is fixed at 4 for every
 * instance, subclasses included.
 */
package com.zenletra.fish.http.entity.req

open class PreOrder(val buySkus: List<PreOrderInfo>, val addressId: Long? = null) {
    val isApp = 4
}
