/*
 * Describes one SKU of a product. Prices are Long values, and the purchase count is mutable.
 */
package com.zenletra.fish.http.entity.bean

import com.zenletra.fish.FieldAlias

class SkuInfo(
    val barcode: String,
    val costPrice: Long,
    val createTime: Long,
    val editTime: Long,
    @FieldAlias("id")
    val skuId: Long,
    @FieldAlias("itemId")
    val productionId: Long,
    val itemName: String,
    val marketPrice: Long,
    val memberPrice: Long,
    val picUrl: String?,
    val skuGroupCode: String,
    val skuValue: String,
    val storageNum: Int,
    val weight: Int
) {

    /**
     * This sits outside the constructor, so it is not set from constructor arguments and callers
     * change it afterwards. It carries the alias "amount".
     */
    @FieldAlias("amount")//数量,默认为1
    var count = 1

    /** The price prod/dialog/SkuDialog shows for this SKU (cents): its market price. */
    val skuPrice: Long
        get() = marketPrice
}
