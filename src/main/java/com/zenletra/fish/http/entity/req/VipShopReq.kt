/*
 * Request listing member shop orders, each pairing an item id with an order number.
 */
package com.zenletra.fish.http.entity.req

class VipShopReq(val memberShops: List<ShopOrder>) {
    class ShopOrder(val itemId: String, val orderNum: String)
}
