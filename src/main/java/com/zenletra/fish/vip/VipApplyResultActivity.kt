/*
 * Shows the application result screen and closes it by itself after a short countdown.
 * startCountdown posts a Runnable to countdownHandler that lowers secondsLeft once a second and
 * sends a message with code messageWhat. handleMessage writes the remaining seconds into
 * vip_tv_back, or finishes the activity once they reach zero. The back arrow finishes the screen
 * at once, and onDestroy removes any pending message with that code.
 */
package com.zenletra.fish.vip

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity

class VipApplyResultActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_apply_result)
        initNavigation()
        startCountdown()
    }

    /**
     * Zero means no countdown is running, so a repeated startCountdown call during an active
     * countdown returns early instead of restarting it.
     */
    private var secondsLeft = 0

    /**
     * Message code from BaseActivity.nextMessageId(); handleMessage acts only on this what, and
     * onDestroy removes messages by the same code.
     */
    private val messageWhat = BaseActivity.nextMessageId()

    private val countdownSeconds = 4

    override fun onDestroy() {
        super.onDestroy()
        countdownHandler.removeMessages(messageWhat)
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.navigation_iv_left)
            finish()
    }

    private fun initNavigation() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "总监申请"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
    }

    // Ticks once per second; the handler closes the screen when it reaches zero
    private fun startCountdown() {
        if (secondsLeft > 0) return
        secondsLeft = countdownSeconds
        // Trace: the first run is immediate and takes 4 to 3, then 2 and 1 follow a second apart,
        // and at about three seconds the value 0 makes the handler finish.
        countdownHandler.post(object : Runnable {
            override fun run() {
                // Stops the self-rescheduling chain once the activity is destroyed, even if a tick
                // is still queued.
                if (isActivityDestroyed) return
                secondsLeft--
                countdownHandler.sendEmptyMessage(messageWhat)
                if (secondsLeft >= 0) {
                    countdownHandler.postDelayed(this, 1000)
                }
            }
        })
    }

    /**
     * Initialised at construction, before onCreate calls startCountdown; the no-argument Handler
     * uses the looper of the thread that creates the activity.
     */
    @SuppressLint("HandlerLeak")
    private val countdownHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == messageWhat) {
                if (secondsLeft > 0) {
                    findViewById<TextView>(R.id.vip_tv_back).text = "返回 （$secondsLeft）"
                } else {
                    findViewById<TextView>(R.id.vip_tv_back).text = "返回"
                    finish()
                }
            }
        }
    }

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, VipApplyResultActivity::class.java))
        }
    }

}
