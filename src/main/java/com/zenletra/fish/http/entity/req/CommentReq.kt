/*
 * Review request for one sub-order, holding one mutable Item per reviewed SKU.
 */
package com.zenletra.fish.http.entity.req

class CommentReq(val subOrderNo: String, val commentSkus: List<Item>) {
    class Item {
        var skuId = 0L
        var type = 0
        var content = ""
        var cover = ""
    }
}
