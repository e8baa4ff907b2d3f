/*
 * Binds a phone number to the account with an SMS code. The code button sends a request, and on
 * success a countdown runnable ticks once a second through timerHandler to redraw the button
 * label. Login posts phone, code and expansionType, then saves the phone input and the returned
 * account. After that, navigateAfterLogin picks home, closing the login screens, or the invite
 * screen. The invite screen's result comes back through onActivityResult and re-enters the same
 * choice.
 */
package com.zenletra.fish.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.view.View
import com.zenletra.common.base.WGBaseActivity
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient4
import com.zenletra.fish.R
import com.zenletra.fish.UserPrefs
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.LoginResp
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.widget.SimpleTextWatcher
import com.zenletra.network.base.Empty
import kotlinx.android.synthetic.main.activity_bind_phone.*
import retrofit2.Call
import retrofit2.Response

class BindPhoneActivity : BaseActivity(), View.OnClickListener {

    private val logTag = "BindPhoneActivity"
    private var fromPush = false

    /**
     * RESET_MSG clears isSendingCode and MSG redraws the code button from countdown; timerHandler
     * ignores any other what.
     */
    private val RESET_MSG = BaseActivity.generateMessageId()
    private val MSG = BaseActivity.generateMessageId()
    /**
     * Seconds left before another code may be sent; zero or below means sending is allowed, as
     * checked in onClick and startCountdown.
     */
    private var countdown = 0
    private val REQUEST_LOGIN = BaseActivity.generateRequestCode()
    private var phoneFilled = false
    private var codeFilled = false
    private var isSendingCode = false

    /**
     * With 61, the first tick drops to 60 and shows "60 s" at once, then one tick a second reaches
     * "1 s", and the tick at 0 restores the send label, so 60 seconds are shown.
     */
    private val countdownSeconds = 61




    @SuppressLint("HandlerLeak")
    private val timerHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what === RESET_MSG) {
                isSendingCode = false
            } else {
                if (msg.what === MSG) {
                    if (countdown > 0) {
                        // The label is read from countdown when the message is handled, not when
                        // it was sent.
                        login_tv_code.text = countdown.toString() + " s"
                    } else {
                        login_tv_code.text = "发送验证码"
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)

        fromPush = intent.getBooleanExtra(IntentKeys.RouterKeys.EXTRA_FROM_PUSH, false)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only queued MSG messages are dropped here; a pending countdown runnable returns on its
        // next run through isActivityDestroyed.
        timerHandler.removeMessages(MSG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                // Null data or a missing isSkip counts as not skipped, which runs the invite check
                // again and may reopen InviteActivity under the same request code.
                if (data?.getBooleanExtra("isSkip", false) ?: false) {
                    if (!fromPush) {
                        HomeActivity.start(this, intent.data)
                        finish()
                    } else {
                        clearLoginStack()
                    }
                } else {
                    navigateAfterLogin()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        UserManager.saveAccount()
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.login_tv_code) {
            // Tapping the code button while a countdown runs does nothing; an empty phone field
            // shows a toast instead.
            if (validatePhone() && countdown <= 0) {
                sendCode()
            }
        } else if (v?.id == R.id.login_tv_login) {
            login()
        } else if (v?.id == R.id.login_tv_tips) {
            H5Activity.start(this, H5Activity.getAgreementUrl())
        } else if(v?.id == R.id.navigation_iv_back) {
            finish()
        }
    }

    private fun initViews() {
        setupNavigation(navigation, navigation_rl)
        navigation_iv_trans.alpha = 0f
        navigation_iv_line.alpha = 0f
        login_tv_code.setOnClickListener(this)
        login_tv_login.setOnClickListener(this)
        login_tv_tips.setOnClickListener(this)
        navigation_iv_back.setOnClickListener(this)

        login_ed_phone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                phoneFilled = s.isNotEmpty()
                updateLoginButton()
            }
        })

        login_ed_code.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                codeFilled = s.isNotEmpty()
                updateLoginButton()
            }
        })

        login_ed_phone.requestFocus()
        login_ed_phone.setSelection(login_ed_phone.text?.length ?: 0)
    }

    private fun sendCode() {
        // The number is the prefix label text joined directly to the typed digits, the same value
        // login sends as mobile.
        val phone = login_txt_prefix_phone.text.toString() + login_ed_phone.text.toString()
        ApiClient4.getService()
                .sendSmsCode(Pair("mobile", phone))
                .enqueue(object : ApiCallback<Empty>(this) {
                    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                        ToastHelper.show(this@BindPhoneActivity, "验证码已发送")
                        // The countdown starts only after a successful reply, so a failed send
                        // leaves the button ready to tap again.
                        startCountdown()
                    }
                })
    }

    private fun login() {
        showLoading()

        val params = mutableMapOf<String, String>()
        params["mobile"] = login_txt_prefix_phone.text.toString() + login_ed_phone.text.toString()
        params["code"] = login_ed_code.text.toString()
        params["expansionType"] = "wx_app_fish"
        ApiClient4.getService()
                .bindPhone(params)
                .enqueue(object : ApiCallback<LoginResp>(this) {

                    override fun onSuccess(call: Call<LoginResp>?, response: Response<LoginResp>?) {
                        // A reply without a body or member shows nothing and stays on this screen.
                        response?.body()?.member?.let { login ->
                            ToastHelper.show(this@BindPhoneActivity, "绑定成功")
                            // Keeps the stored token when the bind reply carries none, so
                            // saveAccount below does not store an empty one.
                            if (login.token.isNullOrEmpty()) {
                                login.token = UserManager.getAccount().token
                            }

                            // The phone fields are saved before the account is saved and before
                            // navigating away.
                            savePhoneInput()
                            UserManager.saveAccount(login)

                            navigateAfterLogin()
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Hides the loading shown at the start of login().
                        hideLoading()
                    }
                })

    }

    /**
     * 登录后跳转
     */
    private fun navigateAfterLogin() {
        // Invited users go home, passing on this intent's data, or, when opened from a push, only
        // close the login screens; others go to InviteActivity, whose result returns here under
        // REQUEST_LOGIN.
        if (UserManager.isInvited()) {
            if (!fromPush) {
                HomeActivity.start(this, intent.data)
                finish()
            } else {
                clearLoginStack()
            }
        } else {
            InviteActivity.startForResult(this, REQUEST_LOGIN, true)
        }
    }

    /**
     * 清理登录堆栈
     */
    private fun clearLoginStack() {
        WGBaseActivity.finishActivity(BindPhoneActivity::class.java)
        WGBaseActivity.finishActivity(LoginActivity::class.java)
    }

    /**
     * 验证码倒计时，每秒刷新一次按钮文字
     */
    private fun startCountdown() {
        // A second call during a countdown is ignored, so only one runnable ticks at a time.
        if (countdown > 0) return
        countdown = countdownSeconds
        timerHandler.post(object : Runnable {
            override fun run() {
                if (isActivityDestroyed()) return
                countdown--
                timerHandler.sendEmptyMessage(MSG)
                // The zero tick resets the label and the runnable stops there. Then countdown <= 0
                // allows sending again.
                if (countdown <= 0) {
                    return
                }
                timerHandler.postDelayed(this, 1000)
            }
        })
    }

    private fun validatePhone(): Boolean {
        // Only emptiness is checked; any non-empty text passes.
        if (login_ed_phone.editableText.toString().isEmpty()) {
            ToastHelper.show(this, "请输入正确手机号")
            return false
        }
        return true
    }

    private fun updateLoginButton() {
        // Login is enabled only when both fields hold text; the two watchers in initViews keep
        // these flags current.
        login_tv_login.isEnabled = phoneFilled && codeFilled
    }

    /**
     * 保存输入内容
     */
    private fun savePhoneInput() {
        // Nothing is saved when getEditor returns null.
        UserPrefs.getEditor(UserPrefs.getPrefName())?.run {
            putString(UserPrefs.getKeyPhonePrefix(), login_txt_prefix_phone.text.toString())
            putString(UserPrefs.getKeyPhone(), login_ed_phone.text.toString())
            commit()
        }
    }



    companion object Launcher {
        /**
         * fromPush defaults to false. onCreate reads it back, and it decides between opening
         * HomeActivity and only closing the login screens.
         */
        fun start(activity: Activity, fromPush: Boolean = false) {
            val intent = Intent(activity, BindPhoneActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.EXTRA_FROM_PUSH, fromPush)
            activity.startActivity(intent)
        }
    }

}
