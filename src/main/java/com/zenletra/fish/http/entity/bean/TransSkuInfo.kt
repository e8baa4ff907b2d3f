/*
 * Wraps a read-only list of order SKU entries with a mutable index starting at 0.
 */
package com.zenletra.fish.http.entity.bean

class TransSkuInfo(
    val list:List<OrderSkuInfo>
) {
    var index = 0
}
