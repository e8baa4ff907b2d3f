/*
 * Screen showing a title bar and the app version. Tapping the back arrow finishes the screen.
 * Tapping the version text repeatedly shows the distribution channel in a toast. The companion's
 * start function launches the screen from another activity.
 */
package com.zenletra.fish.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.R
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.app.BaseActivity

class AboutActivity : BaseActivity(), View.OnClickListener {

    /**
     * Counts version taps since the last time the channel was shown.
     */
    private var clickCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setupViews()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.about_tv_version) {
            // 多次点击版本号后显示渠道
            if (clickCount < 7) {
                ++clickCount
            } else {
                clickCount = 0
                ToastUtils.showText(this, "channel: ${AppGlobals.getChannel()}")
            }
        }
    }

    private fun setupViews() {
        adjustTitle(findViewById<LinearLayout>(R.id.navigation), findViewById<RelativeLayout>(R.id.navigation_rl))
        // The same listener handles both the back arrow and the version text, told apart by view
        // id in onClick.
        findViewById<TextView>(R.id.navigation_title).text = "关于我们"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.about_tv_version).setOnClickListener(this)
        findViewById<TextView>(R.id.about_tv_version).text = "版本 V${AppGlobals.getVersionName()}"
    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, AboutActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
