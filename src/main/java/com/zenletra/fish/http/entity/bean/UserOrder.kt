/*
 * Holds one order with its prices, status, creation and payment times, and its sub-orders.
 */
package com.zenletra.fish.http.entity.bean

class UserOrder(
    var createTime: Long,
    var freightPrice: Long,
    var itemPrice: Int,
    var orderNo: String,
    var orderStatus: Int,
    var payPrice: Long,
    var subOrderList: List<SubOrder>,
    var payTime: Long
)
