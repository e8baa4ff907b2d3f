/*
 * Login screen that offers WeChat authorization or phone login, then walks the user through any
 * missing account steps before opening HomeActivity. loginWithWechat sends a SendAuth request; the
 * resulting code returns as an intent extra via startWithCode, arriving through onCreate or
 * onNewIntent, and handleWechatCode passes it to AccountManager.loginWithCode. After a successful
 * login, continueLogin sends the user to phone binding if there is no mobile number, to
 * InviteActivity for a result if there is no inviter, and otherwise to HomeActivity with the
 * intent's data URI. The close button and the back key both open the home page instead.
 */
package com.zenletra.fish.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zenletra.common.base.WGBaseActivity
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.DebugLog
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.mine.AccountManager.LoginListener

class LoginActivity : BaseActivity(), View.OnClickListener {

    private var logTag = "LoginActivity"

    /**
     * Mirrors the spinner state; while true, the WeChat and phone buttons ignore clicks.
     */
    private var loading = false
    private var pending: Boolean = false
    private var pendingCode: String = ""

    private val resetMessageId = BaseActivity.nextMessageId()
    private val requestCode = BaseActivity.nextRequestCode()

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == resetMessageId) {
                pending = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        initViews()

        handleWechatCode()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes handleWechatCode and continueLogin read the new intent's code extra and
        // data URI instead of the first intent's.
        setIntent(intent)
        handleWechatCode()
    }

    override fun onRestart() {
        super.onRestart()

        // Returning to this screen always clears the spinner, so the buttons work again even if no
        // code arrived.
        setLoading(false)
    }

    override fun onDestroy() {
        super.onDestroy()

        handler.removeMessages(resetMessageId)
    }

    override fun onActivityResult(responseCode: Int, code: Int, data: Intent?) {
        // InviteActivity returns RESULT_OK after binding an inviter; continueLogin then checks the
        // mobile number and inviter again.
        if (code == Activity.RESULT_OK && responseCode == requestCode) {
            continueLogin()
        }
    }

    override fun onBackPressed() {
        goHome()
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.login_iv_close) {
            goHome()
        } else if (view?.id == R.id.login_ll_wechat) {
            if (!loading) {
                loginWithWechat()
            }
        } else if (view?.id == R.id.login_tv_phone) {
            if (!loading) {
                LoginPhoneActivity.LAUNCHER.start(this)
            }
        } else if (view?.id == R.id.login_ly_agreement) {
            H5Activity.open(this, H5Activity.agreementUrl)
        }
    }

    private fun initViews() {
        adjustTitle(null, findViewById<FrameLayout>(R.id.login_fl))

        findViewById<ImageView>(R.id.login_iv_close).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.login_ll_wechat).setOnClickListener(this)
        findViewById<TextView>(R.id.login_tv_phone).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.login_ly_agreement).setOnClickListener(this)
    }

    private fun goHome() {
        // Always opens UriRouter.homePage, so any deep link held in this intent's data is not
        // forwarded.
        HomeActivity.startWithUri(this, UriRouter.homePage)

        finish()
    }

    private fun setLoading(flag: Boolean) {
        loading = flag

        // The spinner takes the WeChat label's place, and the two views are never visible
        // together.
        if (loading) {
            findViewById<TextView>(R.id.login_tv_wechat).visibility = View.GONE
            findViewById<ProgressBar>(R.id.login_progressbar).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.login_progressbar).visibility = View.GONE
            findViewById<TextView>(R.id.login_tv_wechat).visibility = View.VISIBLE
        }
    }

    private fun loginWithWechat() {
        if (!AppGlobals.accessor.wxApi.isWXAppInstalled) {
            ToastUtils.showText(this, "您还未安装微信客户端")
            return
        }

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "diandi_wx_login"
        // The spinner shows only once the request is out; a refused request leaves the buttons usable.
        if (AppGlobals.accessor.wxApi.sendReq(req)) {
            setLoading(true)
        }
    }

    private fun handleWechatCode() {
        // Every incoming intent resets the spinner first, whether or not it carries a code.
        setLoading(false)

        // A missing extra becomes the empty string, which skips the login call.
        pendingCode = intent?.getStringExtra(UriRouter.wechatKey) ?: ""
        if (pendingCode.isNotEmpty()) {
            // Consume the code so it is not used twice
            intent.removeExtra(UriRouter.wechatKey)

            AccountManager.loginWithCode(pendingCode, object : LoginListener {
                override fun onComplete() {
                    DebugLog.logInfo(logTag, "wechar login skip")
                }

                // A failure only logs and shows a toast; the user stays here with the buttons
                // enabled, because setLoading(false) has already run.
                override fun onFailure(code: String, message: String) {
                    DebugLog.logInfo(logTag, "wechar login error, code:$code, $message")
                    ToastUtils.showText(this@LoginActivity, "登录失败: $message")
                }

                override fun onSuccess(message: String) {
                    DebugLog.logInfo(logTag, "wechar login suuccess:$message")
                    ToastUtils.showText(this@LoginActivity, "登录成功")
                    continueLogin()
                }
            })
        }
    }

    /**
     * Phone binding is checked before the inviter, and HomeActivity opens only when both exist,
     * which is the same condition LaunchActivity uses to log out incomplete accounts.
     */
    private fun continueLogin() {
        if (!AccountManager.hasMobile()) {
            LoginPhoneActivity.LAUNCHER.start(this, 2)
        } else if (!AccountManager.hasInviter()) {
            InviteActivity.start(this, requestCode)
        } else {
            // finish runs only in this branch, so the login screen stays beneath the phone or
            // invite screen while either is open.
            HomeActivity.startWithUri(this, intent.data)
            finish()
        }
    }

    companion object {
        val launcher get() = this
        /**
         * launch calls start with data left null, so no URI is set on the intent.
         */
        fun launch(activity: Activity) = start(activity)

        fun start(activity: Activity, data: Uri? = null) {
            val intent = Intent(activity, LoginActivity::class.java)
            // CLEAR_TOP brings an existing LoginActivity in the task to the front and removes the
            // activities above it, instead of stacking a second instance.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            if (data != null) {
                intent.data = data
            }
            activity.startActivity(intent)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        /**
         * Carries the authorization code in the wechatKey extra; handleWechatCode removes that
         * extra before logging in so the code is used only once.
         */
        fun startWithCode(activity: Activity, code: String) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra(UriRouter.wechatKey, code)
            activity.startActivity(intent)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
