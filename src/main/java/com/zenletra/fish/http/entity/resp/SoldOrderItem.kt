/*
 * Describes one sold sub-order with its commission status, creation time, income and item label.
 */
package com.zenletra.fish.http.entity.resp

data class SoldOrderItem(
    var commissionStatus: String?,
    var createTime: Long,
    var incomeAmount:Long,   //收益
    var itemLabel: String?,  // 商品名
    var playRemark: String?,
    var subOrderNo: String?
)
