/*
 * Gathers payment helpers for WeChat Pay and Alipay as static companion functions. WeChat payment
 * stores the PayInfo in a static field and then hands a PayReq built from its weixinBackVO to
 * AppGlobals.wxApi. That stored PayInfo can be read again later with getPayInfo. Alipay payment
 * runs PayTask.payV2 and returns the raw result map, which isPaySuccess checks. The permission
 * pair is used in two steps: requestPayPermissions either confirms access or starts a request, and
 * handlePermissionResult then judges the answer.
 */
package com.zenletra.fish

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.http.entity.bean.PayInfo

class PayHelper {

    companion object {

        /**
         * A single static slot shared by the whole process. Each WeChat payment overwrites it.
         */
        private var payInfo: PayInfo? = null

        fun getPayInfo() = payInfo

        fun setPayInfo(info: PayInfo?) {
            payInfo = info
        }

        fun payWithWeixin(activity: Activity, payInfo: PayInfo) {
            // The info is stored before the null check. A PayInfo without weixinBackVO is
            // therefore still kept, but no request is sent.
            setPayInfo(payInfo)
            val backVO = payInfo.weixinBackVO ?: return

            val req = PayReq().apply {
                appId = backVO.appid
                partnerId = backVO.partnerid
                prepayId = backVO.prepayid
                nonceStr = backVO.noncestr
                // PayReq takes the timestamp as a string, so the number is converted here.
                timeStamp = backVO.timestamp.toString()
                packageValue = backVO.pack
                sign = backVO.sign
            }
            AppGlobals.wxApi.sendReq(req)
        }

        fun payWithAlipay(activity: Activity, orderInfo: String): Map<String, String?> {
            // payV2 returns only after the payment flow ends, with the result as a map. The true
            // argument is passed through unchanged.
            val alipay = PayTask(activity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            DebugLog.logInfo("PayHelper", result.toString())
            return result
        }

        /**
         * Success means the resultStatus that PayResult reads from the map equals "9000". Every
         * other status counts as not successful.
         */
        fun isPaySuccess(map: Map<String, String?>): Boolean {
            return "9000" == PayResult(map).resultStatus
        }


        /**
         * 检查支付宝 SDK 所需的权限，未授予时发起申请
         *
         * @return 权限是否已全部授予
         */
        fun requestPayPermissions(activity: Activity, requestCode: Int): Boolean {
            // Returns true at once only when both permissions are already granted.
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                return true
            }
            // Asks for both permissions together, even if one of them is already granted.
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                requestCode
            )
            // False means the answer will arrive later in the activity's permission result
            // callback. That callback can pass it to handlePermissionResult.
            return false
        }

        /**
         * Judged only from grantResults. An empty array, which an interrupted request produces, or
         * any single denial shows the same toast and returns false.
         */
        fun handlePermissionResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
            if (grantResults.isEmpty()) {
                ToastUtils.showText(activity, "无法获取支付宝 SDK 所需的权限, 请到系统设置开启")
                return false
            }
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    ToastUtils.showText(activity, "无法获取支付宝 SDK 所需的权限, 请到系统设置开启")
                    return false
                }
            }
            return true
        }
    }
}
