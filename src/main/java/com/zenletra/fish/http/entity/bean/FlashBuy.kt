/*
 * Describes a flash promotion by name and price, with start and end times as Long values.
 */
package com.zenletra.fish.http.entity.bean

class FlashBuy(
    val endDate: Long,
    val flashPromotionId: Long,
    val flashPromotionPrice: Long,
    val name: String,
    val startDate: Long
)
