/*
 * Carries one product's data as plain fields. The only derived value is cover, the first entry of
 * picUrls, which is null when that list is empty. ProductionDetailInfo holds one of these as its
 * item.
 */
package com.zenletra.fish.http.entity.bean

import com.zenletra.fish.FieldAlias

/**
 * productionId carries the alias "id". Every constructor value is read-only after creation.
 */
class ProductionInfo(
    @FieldAlias("id")
    val productionId: Long,
    val brandId: Long,
    val catId: Long,
    val catId1: Long,
    val catId2: Long,
    val commentNum: Int,
    val countrycode: String,
    val createTime: Long,
    val description: String,
    val displayGood: Boolean,
    val editTime: Long,
    val enabled: Boolean,
    val favoriteNum: Int,
    val freeFreight: Boolean,
    val freightTemplateId: Int,
    val huiTag: String,
    val itemType: String,
    val marketPrice: Long,
    val memberPrice: Long,
    val name: String,
    val picUrls: List<String>,
    val promotionUrl: String,
    val itemFeaturesArray: List<Features>?,
    val sellNum: Int,
    val showPrice: Long,
    val skuCode1: String,
    val storageNum: Int,
    val supplierId: Long,
    val title: String,
    val virtualNum: Int,
    val weight: Int,
    val whCode: String
) {

    /**
     * This is not a constructor parameter, so each instance starts at 0 and callers assign it
     * afterwards.
     */
    var orderNum = 0

    /** The first picture. */
    val cover: String?
        get() = picUrls.firstOrNull()

    /**
     * One key/value pair of itemFeaturesArray, which can be null rather than an empty list.
     */
    class Features(val key: String, val value: String)

}
