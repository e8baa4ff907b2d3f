/*
 * Holds a group-buy activity's start, end and current times, enable flag and item id.
 */
package com.zenletra.fish.http.entity.bean

class GroupBuy(
    val currentDate: Long,
    val enable: Boolean,
    val endDate: Long,
    val groupBuyActivityId: Long,
    val itemId: Long,
    val startDate: Long
)
