/*
 * Describes one purchased SKU line of an order and sub-order: item, SKU, prices, quantity,
 * returned quantity, weight and comment flag.
 */
package com.zenletra.fish.http.entity.bean

/**
 * picUrl is the only nullable field; every other String here is declared non-null.
 */
class OrderSkuInfo(
        val barcode: String,
        val buyerId: Long,
        val commentFlag: Int,
        val createTime: Long,
        val editTime: Long,
        val id: Long,
        val itemId: Long,
        val itemName: String,
        val marketPrice: Long,
        val picUrl: String?,
        val quantity: Int,
        val returnQuantity: Int,
        val sellPrice: Long,
        val skuGroupCode: String,
        val skuId: Long,
        val skuValue: String,
        val orderNo: String,
        val subOrderNo: String,
        val weight: Int
)
