/*
 * Holds a shop's id, title, collected cartIds list and a selection flag that starts false.
 */
package com.zenletra.fish.http.entity.bean

class CartShopHeader(shopId: Long, title: String) {
    var shopId: Long = shopId
    var title: String = title
    var cartIds = ArrayList<Long>()
    var isSelected: Boolean = false
}
