/*
 * Maps integer refund status codes to a status with a title, and fromStatus looks a code up
 * linearly.
 */
package com.zenletra.fish.order.refund

enum class RefundStatus(val status: Int, val title: String) {

    REJECT(-1, "审核拒绝"),
    NO_RETURN(0, "没有退单"),
    CHECK(1, "待处理"),
    PASS(3, "审核通过"),
    WAIT_PAY(7, "退款中"),
    SUCCESS(15, "退款完成"),
    ;

    companion object {
        /**
         * Any code without an entry, such as 2, falls back to NO_RETURN.
         */
        fun fromStatus(status: Int) : RefundStatus {
            values().forEach {
                if (it.status == status) {
                    return it
                }
            }
            return NO_RETURN
        }
    }

}
