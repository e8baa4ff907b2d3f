/*
 * Holds a payment string together with a WeixinBackBaseVO; both fields stay reassignable.
 */
package com.zenletra.fish.http.entity.req

class GeneratePayment(
    var payString: String,
    var weixinBackBaseVO: WeixinBackBaseVO
)
