/*
 * Lets the user move the account to a new phone number. It takes a code handed over by the
 * previous screen, requests a verification code for the number typed here, and submits both
 * numbers and both codes in one updateMobile request. After a successful send, countdownHandler
 * runs a countdown, and `countdown` blocks resending until it runs out. A successful update stores
 * the new mobile in AccountManager and hands AccountActivity's class to WGBaseActivity.backTo.
 */
package com.zenletra.fish.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.view.View

import com.zenletra.common.base.WGBaseActivity
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MemberApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.LoginResp
import com.zenletra.fish.widget.SimpleTextWatcher
import com.zenletra.network.base.Empty

import kotlinx.android.synthetic.main.activity_bind.*

import retrofit2.Call
import retrofit2.Response

class BindActivity : BaseActivity(), View.OnClickListener {

    companion object {

        private val KEY_CODE = "code"

        fun start(activity: Activity, code: String) {
            val intent = Intent(activity, BindActivity::class.java)
            intent.putExtra(KEY_CODE, code)
            activity.startActivity(intent)
        }
    }

    private val countdownWhat = BaseActivity.nextMessageWhat()
    /**
     * The first tick runs at once and decrements, so the button shows 60 s first, counts down to 1
     * s, then shows its idle text at 0.
     */
    private val countdownTotal = 61
    private var phoneFilled = false
    private var codeFilled = false
    /**
     * Starts at 0 and ends at -1 after a finished countdown, and both values count as idle
     * wherever the code checks for <= 0.
     */
    private var countdown = 0
    /**
     * Sent as oldCode next to the current account mobile.
     */
    private var previousCode = ""

    @SuppressLint("HandlerLeak")
    private val countdownHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == countdownWhat) {
                if (countdown > 0) {
                    bind_tv_code.text = "$countdown s"
                } else {
                    bind_tv_code.text = "\u53d1\u9001\u9a8c\u8bc1\u7801"
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind)
        previousCode = intent.getStringExtra(KEY_CODE)
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only queued tick messages are dropped here, and the posted runnable stops itself through
        // its isActivityDestroyed check.
        countdownHandler.removeMessages(countdownWhat)
    }

    override fun onClick(view: View?) {
        when {
            view?.id == R.id.navigation_iv_left -> finish()
            // While the countdown is above zero, a tap is ignored, and an empty phone field gives
            // a toast instead.
            view?.id == R.id.bind_tv_code -> if (validatePhone()) {
                if (countdown <= 0) {
                    sendVerificationCode()
                }
            }
            view?.id == R.id.bind_tv_bind -> submitNewPhone()
        }
    }

    private fun setupViews() {
        adjustTitle(navigation, navigation_rl)
        navigation_title.text = "\u66f4\u6362\u624b\u673a\u53f7"
        navigation_iv_left.setOnClickListener(this)
        bind_tv_code.setOnClickListener(this)
        bind_tv_bind.setOnClickListener(this)
        bind_ed_phone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                phoneFilled = s.isNotEmpty()
                updateSubmitButton()
            }
        })
        bind_ed_code.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                codeFilled = s.isNotEmpty()
                updateSubmitButton()
            }
        })
    }

    private fun sendVerificationCode() {
        // The area text is joined directly to the phone text, so area "1" and phone "555" give
        // "1555". submitNewPhone builds mobile the same way.
        val phoneNumber = bind_ed_area.text.toString() + bind_ed_phone.text.toString()
        MemberApi.holder.service().getVerificationCode("mobile" to phoneNumber)
                .enqueue(object : CommonCallback<Empty>(this) {
                    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                        ToastUtils.showText(this@BindActivity, "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001")
                        runCountdown()
                    }
                })
    }

    private fun submitNewPhone() {
        val args = mutableMapOf<String, String>()
        args["oldMobile"] = AccountManager.getAccount().mobile ?: ""
        args["oldCode"] = previousCode
        args["mobile"] = bind_ed_area.text.toString() + bind_ed_phone.text.toString()
        args["code"] = bind_ed_code.text.toString()
        MemberApi.holder.service().updateMobile(args)
                .enqueue(object : CommonCallback<LoginResp>(this) {
                    override fun onSuccess(call: Call<LoginResp>?, response: Response<LoginResp>?) {
                        // A response without a member ends here with no toast and no account
                        // change, and the screen stays open.
                        val member = response?.body()?.member ?: return
                        ToastUtils.showText(this@BindActivity, "\u66f4\u6362\u6210\u529f")
                        AccountManager.updateMobile(member.mobile ?: "")
                        WGBaseActivity.backTo(AccountActivity::class.java)
                    }
                })
    }

    private fun runCountdown() {
        // Guards against a second ticker, since two runnables would each subtract one per second.
        if (countdown > 0) {
            return
        }
        countdown = countdownTotal
        countdownHandler.removeCallbacksAndMessages(null)
        // Ticks once per second until the countdown drops below zero.
        countdownHandler.post(object : Runnable {
            override fun run() {
                if (isActivityDestroyed()) return
                countdown -= 1
                countdownHandler.sendEmptyMessage(countdownWhat)
                // Posting continues at 0, so one more tick takes countdown to -1. That tick sends
                // the message again and leaves the idle text showing.
                if (countdown >= 0) {
                    countdownHandler.postDelayed(this, 1000)
                }
            }
        })
    }

    private fun validatePhone(): Boolean {
        // Only emptiness is checked. The area field and the number's format are not examined.
        if (bind_ed_phone.text.toString().isEmpty()) {
            val msg = "\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7"
            ToastUtils.showText(this, msg)
            return false
        }
        return true
    }

    private fun updateSubmitButton() {
        bind_tv_bind.isEnabled = phoneFilled && codeFilled
    }

}
