/*
 * Wraps a replaceable, nullable list of SubOrder entries.
 */
package com.zenletra.fish.http.entity.bean

class SellerOrderList(
    var list: List<SubOrder>?,
)
