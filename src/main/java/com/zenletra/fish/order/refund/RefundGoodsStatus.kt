/*
 * Pairs each goods-received state with its request string and display title.
 */
package com.zenletra.fish.order.refund

enum class RefundGoodsStatus(val status: String, val title: String) {

    RECEIVED("received", "已收到货"),
    UNRECEIVED("unreceived", "未收到货");
}
