package com.zenletra.fish

import android.app.Activity

/**
 * Alipay payment under the names the seller screens use; each goes to [PayHelper]. pay blocks
 * until Alipay answers, so callers run it off the main thread.
 */
object AlipayClient {

    fun pay(activity: Activity, orderInfo: String): Map<String, String?> = PayHelper.payWithAlipay(activity, orderInfo)

    val payResultParser: PayResultParser get() = PayResultParser

    object PayResultParser {
        fun pay(activity: Activity, orderInfo: String) = AlipayClient.pay(activity, orderInfo)

        /** True only for Alipay's resultStatus "9000". */
        fun isSuccess(result: Map<String, String?>): Boolean = PayHelper.isPaySuccess(result)
    }
}
