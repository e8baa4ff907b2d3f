/*
 * Response holder pairing a nullable sub-order with its nullable parent order.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.OrderInfo
import com.zenletra.fish.http.entity.bean.OrderSubInfo

class OrderSubResp(
        val subOrder: OrderSubInfo?,
        val order: OrderInfo?
)
