/*
 * First step of changing the phone number. It shows the account's current mobile, requests a
 * verification code for it, and passes whatever is typed in the code field to BindActivity. The
 * code is not checked here; BindActivity later sends it as oldCode. A successful send starts a
 * once-per-second countdown on countdownHandler, and countdownRemaining blocks resending until it
 * reaches zero or below.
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

import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MemberApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.widget.SimpleTextWatcher
import com.zenletra.network.base.Empty

import kotlinx.android.synthetic.main.activity_phone.*

import retrofit2.Call
import retrofit2.Response

class PhoneActivity : BaseActivity(), View.OnClickListener {

    companion object {

        fun start(activity: Activity) {
            val intent = Intent(activity, PhoneActivity::class.java)
            activity.startActivity(intent)
        }

    }

    private val countdownWhat = BaseActivity.nextMessageWhat()
    private val countdownTotal = 61
    /**
     * Seconds left. It starts at 0, runCountdown sets it to 61, the first tick shows 60 s, and it
     * ends at -1.
     */
    private var countdownRemaining = 0

    @SuppressLint("HandlerLeak")
    private val countdownHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == countdownWhat) {
                if (countdownRemaining > 0) {
                    phone_tv_code.text = "$countdownRemaining s"
                } else {
                    phone_tv_code.text = "\u53d1\u9001\u9a8c\u8bc1\u7801"
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone)
        setupViews()
        showPhoneNumber()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only queued tick messages are removed. The runnable checks isActivityDestroyed and stops
        // rescheduling itself.
        countdownHandler.removeMessages(countdownWhat)
    }

    override fun onClick(view: View?) {
        when {
            view?.id == R.id.navigation_iv_left -> finish()
            view?.id == R.id.phone_tv_code -> if (countdownRemaining <= 0) {
                sendVerificationCode()
            }
            view?.id == R.id.phone_tv_next -> BindActivity.start(this, phone_ed_code.text.toString())
        }
    }

    private fun setupViews() {
        adjustTitle(navigation, navigation_rl)
        navigation_title.text = "\u624b\u673a\u53f7"
        navigation_iv_left.setOnClickListener(this)
        phone_tv_code.setOnClickListener(this)
        phone_tv_next.setOnClickListener(this)
        phone_ed_code.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                phone_tv_next.isEnabled = s.isNotEmpty()
            }
        })
    }

    private fun sendVerificationCode() {
        // Uses the stored mobile, or an empty string if the account has none, so this screen needs
        // no phone field.
        val mobile = AccountManager.getAccount().mobile ?: ""
        MemberApi.holder.service().getVerificationCode("mobile" to mobile)
                .enqueue(object : CommonCallback<Empty>(this) {
                    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                        ToastUtils.showText(this@PhoneActivity, "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001")
                        runCountdown()
                    }
                })
    }

    private fun showPhoneNumber() {
        // Set once from onCreate, so the text is not refreshed if the account changes while this
        // screen is open.
        phone_tv_phone.text = "\u60a8\u5f53\u524d\u7684\u624b\u673a\u53f7\u4e3a" + (AccountManager.getAccount().mobile ?: "")
    }

    private fun runCountdown() {
        if (countdownRemaining > 0) {
            return
        }
        // Clears leftover callbacks before resetting the counter. The guard above prevents two
        // tickers, which would each subtract a second per tick.
        countdownHandler.removeCallbacksAndMessages(null)
        countdownRemaining = countdownTotal
        // Ticks once per second until the countdown drops below zero.
        countdownHandler.post(object : Runnable {
            override fun run() {
                if (isActivityDestroyed()) return
                countdownRemaining -= 1
                countdownHandler.sendEmptyMessage(countdownWhat)
                // Posting continues while the counter is 0 or more. So the tick at 0 shows the
                // idle text, and one more tick leaves the counter at -1.
                if (countdownRemaining >= 0) {
                    countdownHandler.postDelayed(this, 1000)
                }
            }
        })
    }

}
