/*
 * Response holder that carries one OrderRefund under the name orderReturn.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.OrderRefund

class OrderReturnResp(
        val orderReturn: OrderRefund
)
