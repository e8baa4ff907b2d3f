/*
 * Runs the phone verification screen, which either logs in with an SMS code or binds a phone
 * number to the account already logged in, chosen by the type extra read in onCreate. Clicks route
 * through onClick to sending a code, logging in, binding, or opening the agreement page. Both
 * submit paths end in onLoginSuccess, which sends the user through the invite screen first when no
 * inviter is recorded. After a code is sent, a self-reposting runnable on the handler counts down
 * once per second and posts tick messages that relabel the send button; a positive countdown also
 * blocks new sends.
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
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.DebugLog
import com.zenletra.fish.MemberApi
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.LoginResp
import com.zenletra.fish.mine.AccountManager
import com.zenletra.network.base.Empty
import com.zenletra.fish.widget.SimpleTextWatcher
import kotlinx.android.synthetic.main.activity_login_phone.*
import retrofit2.Call
import retrofit2.Response

class LoginPhoneActivity : BaseActivity(), View.OnClickListener {
    companion object Launcher {
        /**
         * Evaluates to the companion object itself, so callers can reach start through it.
         */
        val LAUNCHER get() = this

        /**
         * Type defaults to 1 (phone login); pass 2 to open the screen in bind mode.
         */
        fun start(activity: Activity, type: Int = 1) {
            val intent = Intent(activity, LoginPhoneActivity::class.java)
            intent.putExtra(UriRouter.getTypeKey(), type)
            activity.startActivity(intent)
        }
    }
    private val TAG = "LoginPhoneActivity"
    private val resetMessageWhat = generateMessageWhat()
    private val tickMessageWhat = generateMessageWhat()
    private val inviteRequestCode = generateRequestCode()
    /**
     * The first tick decrements before showing, so the label starts at 60 s; see
     * startCountdownTimer.
     */
    private val countdownSeconds = 61
    // 1: log in with phone and code, 2: bind a phone number to the current account
    private var loginType = 1
    private var phoneFilled = false
    private var codeFilled = false
    private var sending = false
    /**
     * Seconds left before another code may be sent; zero or a negative value means sending is
     * allowed.
     */
    private var countdown = 0

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == resetMessageWhat) {
                sending = false
            } else if (msg.what == tickMessageWhat) {
                // At zero and below, the button returns to its send-code label. The runnable ticks
                // once more past zero, as traced in startCountdownTimer.
                if (countdown > 0) {
                    with(login_tv_code) {
                        text = "$countdown s"
                    }
                } else {
                    with(login_tv_code) {
                        text = "发送验证码"
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_phone)
        loginType = intent.getIntExtra(UriRouter.getTypeKey(), 1)
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only tick messages are removed here. The countdown runnable also stops on its own by
        // checking isActivityDestroyed before each step.
        handler.removeMessages(tickMessageWhat)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The invite screen is started for result by onLoginSuccess. An OK result reruns
        // onLoginSuccess, which then goes home if an inviter is now recorded.
        if (resultCode == RESULT_OK && requestCode == inviteRequestCode) {
            onLoginSuccess()
        }
    }

    override fun onBackPressed() {
        // In bind mode the user is already logged in, so leaving without binding logs them out
        // before the screen closes.
        if (loginType == 2) {
            AccountManager.logout()
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.login_tv_code) {
            // Sending is refused while a countdown is running, so repeated taps don't request more
            // codes.
            if (isPhoneValid() && countdown <= 0) {
                sendSmsCode()
            }
        } else if (v?.id == R.id.login_tv_login) {
            if (loginType == 1) {
                loginWithCode()
            } else if (loginType == 2) {
                bindPhone()
            }
        } else if (v?.id == R.id.login_ly_agreement) {
            H5Activity.open(this, H5Activity.getAgreementUrl())
        }
    }

    private fun setupViews() {
        adjustTitle(navigation, navigation_rl)
        navigation_iv_trans.alpha = 0.0f
        navigation_iv_line.alpha = 0.0f
        navigation_iv_left.visibility = View.GONE

        if (loginType == 2) {
            login_tv_title.text = "绑定手机号"
            login_tv_login.text = "绑定"
        } else {
            login_tv_title.text = "登录"
            login_tv_login.text = "登录"
        }
        login_tv_code.setOnClickListener(this)
        login_tv_login.setOnClickListener(this)
        login_ly_agreement.setOnClickListener(this)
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
    }

    private fun sendSmsCode() {
        // Area code and number are joined with no separator, the same way login and bind build the
        // mobile value.
        val mobile = login_ed_area.text.toString() + login_ed_phone.text.toString()
        MemberApi.instance
                .getVerificationCode("mobile" to mobile)
                .enqueue(object : CommonCallback<Empty>(this) {
                    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                        ToastUtils.showText(this@LoginPhoneActivity, "验证码已发送")
                        // The countdown starts only on success, so a failed request leaves the
                        // button free to tap again.
                        startCountdownTimer()
                    }
                })
    }

    private fun loginWithCode() {
        val mobile = login_ed_area.text.toString() + login_ed_phone.text.toString()
        val code = login_ed_code.text.toString()
        AccountManager.loginWithPhone(mobile, code, object : AccountManager.LoginListener {
            override fun onSuccess(msg: String) {
                DebugLog.e(TAG, "phone login suuccess:$msg")
                ToastUtils.showText(this@LoginPhoneActivity, "登录成功")
                onLoginSuccess()
            }

            override fun onFailure(error: String, msg: String) {
                DebugLog.e(TAG, "phone login error, code:$error, $msg")
                ToastUtils.showText(this@LoginPhoneActivity, "登录失败: $msg")
            }

            override fun onComplete() {
                DebugLog.e(TAG, "phone login skip")
            }
        })
    }

    private fun bindPhone() {
        val kv = mutableMapOf<String, String>()
        kv["mobile"] = login_ed_area.text.toString() + login_ed_phone.text.toString()
        kv["code"] = login_ed_code.text.toString()

        MemberApi.instance
                .setMobile(kv)
                .enqueue(object : CommonCallback<LoginResp>(this) {
                    override fun onSuccess(call: Call<LoginResp>?, response: Response<LoginResp>?) {
                        // If the response has no member, nothing happens: there is no toast and no
                        // navigation.
                        val account = response?.body()?.member
                        if (account != null) {
                            ToastUtils.showText(this@LoginPhoneActivity, "绑定成功")
                            // A bound account without a token keeps the current session's token,
                            // so replacing the account does not drop the login.
                            if (account.token.isNullOrEmpty()) {
                                account.token = AccountManager.getAccount().token
                            }
                            AccountManager.replaceAccount(account)
                            onLoginSuccess()
                        }
                    }
                })
    }

    private fun onLoginSuccess() {
        // Without an inviter, the user goes to the invite screen first and this activity stays
        // open to receive its result. Otherwise home is opened with this intent's data URI and the
        // screen closes.
        if (!AccountManager.hasInviter()) {
            InviteActivity.start(this, inviteRequestCode)
        } else {
            HomeActivity.startWithUri(this, intent.data)
            finish()
        }
    }

    private fun startCountdownTimer() {
        // A running countdown is left alone rather than restarted.
        if (countdown > 0) {
            return
        }
        countdown = countdownSeconds
        // Clears pending runnables and messages so that no older loop keeps ticking alongside the
        // new one.
        handler.removeCallbacksAndMessages(null)
        handler.post(object : Runnable {
            override fun run() {
                if (!isActivityDestroyed()) {
                    // Trace from 61: the first run shows 60 s, and later runs show 59 s down to 1
                    // s. The run that reaches 0 shows the send label and posts once more. The next
                    // run drops to -1, sends a final tick and stops.
                    countdown--
                    handler.sendEmptyMessage(tickMessageWhat)
                    if (countdown >= 0) {
                        handler.postDelayed(this, 1000)
                    }
                }
            }

        })
    }

    private fun isPhoneValid(): Boolean {
        // Only checks that the number is non-empty; its format is not validated.
        if (login_ed_phone.editableText.toString().isEmpty()) {
            ToastUtils.showText(this, "请输入正确手机号")
            return false
        }
        return true
    }

    private fun updateLoginButton() {
        // Enabled only when both fields are non-empty. Sending a code is handled separately and
        // does not depend on this state.
        login_tv_login.isEnabled = phoneFilled && codeFilled
    }
}
