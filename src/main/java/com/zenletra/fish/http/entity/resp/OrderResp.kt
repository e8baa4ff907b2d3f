/*
 * Wraps one nullable OrderInfo under orderReturn.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.OrderInfo

class OrderResp(
    val orderReturn: OrderInfo?
)
