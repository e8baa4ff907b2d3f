/*
 * Holds one shopping cart line. Item, SKU, price and warehouse values are fixed at construction,
 * while count, skuValue, isSelected and enabled are state that can change later.
 */
package com.zenletra.fish.http.entity.bean

import com.zenletra.fish.FieldAlias

class CartInfo (
       val createTime: Long,
       val editTime: Long,
       @FieldAlias(target = "id")
       val cartId: Long,
       val itemId: Long,
       val itemName: String,
       @FieldAlias(target = "itemSkuId")
       val skuId: Long,
       val itemType: String,
       val marketPrice: Long,
       val memberPrice: Long,
       val mid: Long,
       val picUrl: String,
       val supplierCode: String,
       val whCode: String
){
        /**
         * Starts at 1 and is tagged with FieldAlias target "amount".
         */
        @FieldAlias(target = "amount")
       var count = 1
        var skuValue = ""
        var isSelected = false
        var enabled = false
}
