/*
 * Pairs nullable refund detail with nullable refund info, each property carrying an ace annotation
 * with its own string.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.ace
import com.zenletra.fish.http.entity.bean.RefundInfo
import com.zenletra.fish.http.entity.bean.RefundSkuInfo

class ReturnDetailResp(
    @ace(a = "orderReturnDetail")
    val refundSkuInfo: RefundSkuInfo?,
    @ace(a = "orderReturn")
    val refundInfo: RefundInfo?
)
