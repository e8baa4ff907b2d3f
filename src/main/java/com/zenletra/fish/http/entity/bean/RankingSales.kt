/*
 * Holds sales totals with optional member details; ranking is mutable and starts at 0.
 */
package com.zenletra.fish.http.entity.bean

class RankingSales(
    val avatar: String?,
    val incomePrice: Long?,
    val itemId: Long?,
    val mid: Long?,
    val nickName: String?,
    val salesNum: Int,
    val salesPrice: Long
) {
    var ranking: Int = 0
}
