/*
 * Shows a result screen whose title, result text, description and success flag come from intent
 * extras, and closes it after a short countdown or when back is tapped. A Runnable on
 * countdownHandler decrements countdown once a second and sends a message. handleMessage updates
 * the back button label from that message and finishes the screen when the count reaches zero.
 */
package com.zenletra.fish.prod

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import kotlinx.android.synthetic.main.activity_result.*

/**
 * 通用结果页
 */
class ResultActivity : BaseActivity(), View.OnClickListener {

    companion object {

        private var KEY_TITLE = "title"
        private var KEY_RESULT = "result"
        private var KEY_DESC = "desc"
        private var successKey = "success"
    }

    // Id for countdown messages; handleMessage ignores messages with any other what value.
    private val messageWhat = BaseActivity.MessageIds.newId()
    // Each tick decrements before sending its message, so starting at 4 the label shows 3, 2 and 1
    // a second apart, and the tick that reaches 0 finishes the screen.
    private val countdownStart = 4
    private var countdown = 0
    private var titleText = ""
    private var resultText = ""
    private var descText = ""
    private var success = true

    @SuppressLint("HandlerLeak")
    private val countdownHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == messageWhat) {
                if (countdown > 0) {
                    result_tv_back.text = "返回 （$countdown）"
                } else {
                    result_tv_back.text = "返回"
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        titleText = intent.getStringExtra(KEY_TITLE)
        resultText = intent.getStringExtra(KEY_RESULT)
        descText = intent.getStringExtra(KEY_DESC)
        // Defaults to true, so only an explicit false hides the success icon.
        success = intent.getBooleanExtra(successKey, true)

        initViews()

        startCountdown()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending tick and any undelivered message, so neither touches the views after
        // destruction.
        countdownHandler.removeCallbacksAndMessages(null)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left ||
                v?.id == R.id.result_tv_back) {
            finish()
        }
    }

    private fun initViews() {
        initNavigation(findViewById(R.id.navigation),
                findViewById(R.id.navigation_rl))
        navigation_title.text = titleText
        navigation_iv_left.setOnClickListener(this)

        if (success) {
            result_iv_icon.setImageResource(R.drawable.ic_transfer_success)
        } else {
            // INVISIBLE keeps the icon's space, so the text below it stays in place.
            result_iv_icon.visibility = View.INVISIBLE
        }

        result_tv_title.text = resultText

        result_tv_desc.text = descText

        result_tv_back.setOnClickListener(this)
    }

    private fun startCountdown() {
        // A running countdown has countdown > 0, so a second call does not start a parallel chain
        // of ticks.
        if (countdown > 0) {
            return
        }

        countdown = countdownStart
        countdownHandler.post(object : Runnable {
            override fun run() {
                if (isActivityDestroyed()) {
                    return
                }

                countdown--
                countdownHandler.sendEmptyMessage(messageWhat)
                // Rescheduling stops once a tick leaves countdown below zero.
                if (countdown >= 0) {
                    countdownHandler.postDelayed(this, 1000)
                }
            }
        })
    }

}
