/*
 * Shows the withdrawal result screen and closes it by itself after a short countdown.
 * startCountdown posts a Runnable to countdownHandler that lowers secondsLeft once a second and
 * sends a message with code messageWhat. handleMessage on the same Handler writes the remaining
 * seconds into the back label, or finishes the activity at zero. The back arrow finishes the
 * screen at once, and onDestroy drops pending messages with that code.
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

class TransferResultActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_result)
        initNavigation()
        startCountdown()
    }

    /**
     * Zero means no countdown is running, and startCountdown relies on this to ignore a second
     * call while one is active.
     */
    private var secondsLeft = 0

    /**
     * Message code from BaseActivity.nextMessageId(); handleMessage ignores any other what, and
     * onDestroy removes messages by this same code.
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
        findViewById<TextView>(R.id.navigation_title).text = "提现"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
    }

    // Ticks once per second; the handler closes the screen when it reaches zero
    private fun startCountdown() {
        if (secondsLeft > 0) return
        secondsLeft = countdownSeconds
        // Trace: the first run happens straight away and takes 4 to 3, so the label reads 3, then
        // 2 and 1 a second apart, and at about three seconds the value 0 makes the handler finish
        // the screen.
        countdownHandler.post(object : Runnable {
            override fun run() {
                // Checked on each tick so that a Runnable still queued after the activity is
                // destroyed stops rescheduling itself.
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
     * Built during construction, before onCreate runs, so it already exists when startCountdown
     * posts to it; the no-argument Handler binds to the looper of the thread that creates the
     * activity.
     */
    @SuppressLint("HandlerLeak")
    private val countdownHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == messageWhat) {
                if (secondsLeft > 0) {
                    findViewById<TextView>(R.id.transfer_tv_back).text = "返回 （$secondsLeft）"
                } else {
                    findViewById<TextView>(R.id.transfer_tv_back).text = "返回"
                    finish()
                }
            }
        }
    }

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, TransferResultActivity::class.java))
        }
    }

}
