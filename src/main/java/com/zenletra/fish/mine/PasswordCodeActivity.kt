/*
 * Requests an SMS code for the user's mobile number, which is shown masked, as the step before
 * setting the payment password. sendCode calls the API, and on success ResendCodeCallback calls
 * startCountdown. That starts a runnable that runs once a second, decrements remainingSeconds and
 * messages handler to relabel the code button. The code button is ignored while the count is
 * positive. The next button is enabled once the code field is non-empty, and it passes the typed
 * code to PasswordActivity and finishes this screen.
 */
package com.zenletra.fish.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.view.View
import com.zenletra.fish.ApiClient
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.widget.SimpleTextWatcher
import kotlinx.android.synthetic.main.activity_password_code.*

class PasswordCodeActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Gives ResendCodeCallback a way to reach the private restartCountdown.
         */
        fun startCountdown(activity: PasswordCodeActivity) = activity.restartCountdown()
    }

    // Positive while a countdown runs; a full countdown ends at -1, which the <= 0 check in
    // onClick still treats as idle.
    private var remainingSeconds = 0
    private val whatCountdown = BaseActivity.countdownMessageWhat()
    private val countdownSeconds = 61

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                whatCountdown -> {
                    if (remainingSeconds > 0) {
                        password_tv_code.text = "$remainingSeconds s"
                    } else {
                        password_tv_code.text = "发送验证码"
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_code)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending label messages; the ticking runnable stops by itself through its
        // isActivityDestroyed check.
        handler.removeMessages(whatCountdown)
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.navigation_iv_left -> {
                finish()
            }
            v?.id == R.id.password_tv_code -> {
                if (remainingSeconds <= 0) {
                    sendCode()
                }
            }
            v?.id == R.id.password_tv_btn -> {
                // The code is passed on with no check beyond the non-empty rule that enables this
                // button.
                PasswordActivity.start(this, password_ed_code.text.toString())
                finish()
            }
        }
    }

    private fun initViews() {

        setupNavigation(navigation, navigation_rl)

        navigation_title.text = "设置支付密码"
        navigation_iv_left.setOnClickListener(this)
        password_tv_phone.text = buildMaskedPhone()
        password_tv_code.setOnClickListener(this)
        password_tv_btn.setOnClickListener(this)

        password_ed_code.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                password_tv_btn.isEnabled = s.isNotEmpty()
            }
        })
    }

    private fun sendCode() {
        // With no stored mobile number, no request is sent.
        val phone = UserSession.getAccount().mobile ?: return
        ApiClient.api().sendSmsCode(Pair("mobile", phone)).enqueue(ResendCodeCallback(this, this))
    }

    private fun restartCountdown() {
        if (remainingSeconds > 0) {
            // 正在倒计时中，无法再次发送验证码
            return
        }
        remainingSeconds = countdownSeconds
        // Clears any earlier runnable and pending messages so that only one countdown ticks at a
        // time.
        handler.removeCallbacksAndMessages(null)
        handler.post(object : Runnable {
            override fun run() {
                if (isActivityDestroyed()) {
                    return
                }
                // Decrementing before sending the message makes the first label 60 s from the
                // starting 61. At 0 the label goes back to the send-code text, and one more tick
                // brings the count to -1 and stops the rescheduling.
                remainingSeconds--
                handler.sendEmptyMessage(whatCountdown)
                if (remainingSeconds >= 0) {
                    handler.postDelayed(this, 1000)
                }
            }
        })
    }

    // hides the middle digits of the mobile number
    private fun buildMaskedPhone(): String {
        val phone = UserSession.getAccount().mobile
        return if (phone != null) {
            // Eleven or more characters keep indices 0–2 and everything after index 6, so
            // 12345678901 becomes 123****8901; shorter non-empty numbers keep only the first
            // character, and null or empty gives ****.
            if (phone.length >= 11) {
                phone.replaceRange(3..6, "****").toString()
            } else {
                if (phone.isNotEmpty())
                    phone[0].toString() + "****"
                else
                    "****"
            }
        } else {
            "****"
        }
    }

}
