/*
 * Holds an order's number, id, price, pay type, creation time and GeneratePayment.
 */
package com.zenletra.fish.http.entity.req

class OrderResult(
    var generatePayment: GeneratePayment,
    var orderNo: String,
    var orderId: Int,
    var itemPrice: Long,
    var payType: Int,
    var createTime: Long
)
