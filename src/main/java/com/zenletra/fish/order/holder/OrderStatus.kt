/*
 * Maps integer order status codes to a display title and a white icon, with ALL as the catch-all
 * entry returned both for -1 and for any code not listed.
 */
package com.zenletra.fish.order.holder

import com.zenletra.fish.R

enum class OrderStatus(val status: Int, val title: String, val image: Int) {
    ALL(-1, "全部", R.drawable.ic_order_success_white), // 全部
    CANCEL(0, "已取消", R.drawable.ic_order_success_white), // 已取消
    PAY(1, "待付款", R.drawable.ic_order_pay_white), // 待付款
    SHIP(3, "待发货", R.drawable.ic_order_ship_white), // 待发货
    CLOSE(4, "已关闭", R.drawable.ic_order_success_white), // 已关闭
    DELIVERY(7, "待收货", R.drawable.ic_order_delivery_white), // 待收货
    SUCCESS(15, "交易成功", R.drawable.ic_order_success_white), // 交易成功
    COMMENTED(31, "交易成功", R.drawable.ic_order_success_white); // 已评论

    companion object {

        /**
         * A linear scan over values(). SUCCESS and COMMENTED share the title 交易成功 and differ only
         * by code.
         */
        fun fromStatus(status: Int): OrderStatus {
            for (item in values()) {
                if (item.status == status) {
                    return item
                }
            }
            return ALL
        }

        /** The name the SKU and transport holders use for fromStatus. */
        fun fromCode(code: Int): OrderStatus = fromStatus(code)

    }
}
