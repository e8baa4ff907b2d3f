/*
 * Holds one shop's cart entries, shop id and title, with data-class equality and copy.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.CartInfo

data class Cart(var cart: MutableList<CartInfo>?, var shopId: Long, var title: String)
