/*
 * Receives WeChat pay results. It opens PayResultActivity with the pending order info that
 * PayHelper stores, and marks the result as success or failure. Two seconds later it closes
 * SettleActivity and then itself. The order info must be set in PayHelper before payment starts,
 * or no result screen appears.
 */
package com.zenletra.fish.wxapi

import android.os.Bundle
import android.content.Intent
import android.os.Handler
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zenletra.common.base.WGBaseActivity
import com.zenletra.fish.PayHelper
import com.zenletra.fish.DebugLog
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.order.PayResultActivity
import com.zenletra.fish.order.SettleActivity

/**
 * 微信回调
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private val tag = "WXPayEntryActivity"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppGlobals.accessor.wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        AppGlobals.accessor.wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        DebugLog.logInfo(tag, "${resp.errStr}, 返回码:${resp.errCode}")
        // Responses that are not pay responses skip straight to the delayed close.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX && resp is PayResp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The pending info is cleared after the result screen launches, so a repeated
                // callback cannot open a second one.
                PayHelper.getPayInfo()?.let {
                    PayResultActivity.start(this, it, true)
                    PayHelper.setPayInfo(null)
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL || resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                PayHelper.getPayInfo()?.let {
                    PayResultActivity.start(this, it, false)
                    PayHelper.setPayInfo(null)
                }
            }

        }
        // After 2000 ms SettleActivity is finished, then this activity, whatever the payment
        // outcome.
        Handler().postDelayed({
            WGBaseActivity.finishActivity(SettleActivity::class.java)
            finish()
        }, 2000)
    }
}
