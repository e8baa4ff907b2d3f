/*
 * A page of sold items with paging fields and the daily and monthly revenue totals.
 */
package com.zenletra.fish.http.entity.resp

data class SoldOrderResp (
    var itemsPerPage: Int,
    var list: List<SoldOrderItem>?,
    var page: Int,
    var total: Int,
    var todayTotalRevenue:Long,
    var monthTotalRevenue:Long
)
