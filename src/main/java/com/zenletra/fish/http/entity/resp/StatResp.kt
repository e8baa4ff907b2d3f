/*
 * Holds an order count plus revenue and sell-price totals as Long values.
 */
package com.zenletra.fish.http.entity.resp

class StatResp(
    val totalOrderNum: Int,
    val totalRevenue: Long,
    val totalSellPrice: Long
)
