/*
 * Describes an item in a group-buy activity: prices as Long values, a nullable picture list, sell
 * count and start and end times.
 */
package com.zenletra.fish.http.entity.bean

class GroupItem(
    val groupBuyActivityId: Long,
    val itemId: Long,
    val marketPrice: Long,
    val memberPrice: Long,
    val name: String,
    val picUrls: List<String>?,
    val promotionUrl: String,
    val showPrice: Long,
    val sellNum: Int,
    val title: String,
    val endDate: Long,
    val startDate: Long
)
