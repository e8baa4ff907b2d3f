/*
 * Mutable cart data holding a list of Cart entries and one InvalidCart, both nullable.
 */
package com.zenletra.fish.http.entity.resp

data class ShoppingCart(var cartList:List<Cart>?,var invalidCart: InvalidCart?)
