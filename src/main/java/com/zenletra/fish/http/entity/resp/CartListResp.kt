/*
 * Holds a nullable, mutable list of cart rows, where each row pairs a cart entry with its sku.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.CartInfo
import com.zenletra.fish.http.entity.bean.SkuInfo

class CartListResp(
    val list : MutableList<CartListResp.CartListInfo>?
) {
    /**
     * The enabled flag is non-null, while cart and itemSku may be null.
     */
    class CartListInfo(
        val cart: CartInfo?,
        val enabled: Boolean,
        val itemSku: SkuInfo?
    )
}
