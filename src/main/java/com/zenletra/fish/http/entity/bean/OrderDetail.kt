/*
 * Pairs a sub-order with its member address, which may be null.
 */
package com.zenletra.fish.http.entity.bean

class OrderDetail(
    var memberAddress: MemberAddress?,
    var subOrder: SubOrder
)
