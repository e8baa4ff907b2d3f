/*
 * Receives WeChat SDK callbacks for login and share. The incoming intent goes to the global WeChat
 * API, which calls onResp on this activity. That method shows a toast or passes a login code to
 * LoginActivity, then closes the activity.
 */
package com.zenletra.fish.wxapi

import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.DebugLog
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.home.LoginActivity

/**
 * 微信回调
 */
class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private val tag = "WXEntryActivity"

    private val loginType = 1
    private val shareType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent parses the intent and dispatches the result to onReq or onResp on this
        // handler.
        AppGlobals.accessor.wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent is called first so getIntent returns the newest intent, not the one the
        // activity started with.
        setIntent(intent)
        AppGlobals.accessor.wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        DebugLog.logInfo(tag, "${resp.errStr}, 返回码:${resp.errCode}")
        when (resp.errCode) {
            -4, -2 -> {
                when (resp.type) {
                    shareType -> ToastUtils.showText(this, "分享失败")
                    loginType -> ToastUtils.showText(this, "登录失败")
                }
            }
            0 -> {
                when (resp.type) {
                    loginType -> {
                        // The cast relies on a login-type response being a SendAuth.Resp.
                        val authResp = resp as SendAuth.Resp
                        val code = authResp.code
                        DebugLog.logInfo(tag, "wx code= $code")
                        // The authorization code is handed to LoginActivity to finish signing in.
                        LoginActivity.launcher.startWithCode(this, code)
                    }
                    shareType -> {
                        ToastUtils.showText(this, "分享成功")
                    }
                }
            }
        }
        // The activity finishes whatever the outcome, since it exists only to receive this
        // callback.
        finish()
    }
}
