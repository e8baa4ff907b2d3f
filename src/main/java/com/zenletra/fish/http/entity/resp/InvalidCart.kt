/*
 * Like Cart but with no shop id: a title and a mutable CartInfo list.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.CartInfo

data class InvalidCart(var cart: MutableList<CartInfo>?,var  title: String)
