/*
 * Describes one SKU line of an order, linking item, shop, order and sub-order numbers with status
 * codes, price, quantity and weight; picUrl is its only nullable field.
 */
package com.zenletra.fish.http.entity.bean

class OrderItemSku(
    var itemId: Long,
    var itemName: String,
    var orderItemSkuId: Long,
    var orderNo: String,
    var orderReturnStatus: Int,
    var orderStatus: Int,
    var payTime: Long,
    var picUrl: String?,
    var quantity: Int,
    var sellPrice: Long,
    var shopId: Long,
    var skuGroupCodes: String,
    var skuId: Long,
    var skuValue: String,
    var subOrderNo: String,
    var weight: Float
)
