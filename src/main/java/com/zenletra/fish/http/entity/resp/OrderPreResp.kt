/*
 * Wraps one nullable OrderPre under previewOrder.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.OrderPre

class OrderPreResp(
    val previewOrder: OrderPre?
)
