/*
 * Shows the shop-entry agreement from a bundled HTML page in a ScrollWebView, with agree and
 * disagree buttons. The activity forwards its resume, pause and destroy callbacks to the web view,
 * so the page pauses while hidden. At the end the cache is cleared and the view destroyed.
 * Agreeing closes this screen and opens ShopInputInfoActivity, while disagreeing or pressing back
 * only closes it.
 */
package com.zenletra.fish.seller.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.widget.ScrollWebView

/**
 * 入驻申请 - 协议
 */
class ShopAgreementActivity : BaseActivity(), View.OnClickListener {

    companion object Launcher {
        fun start(activity: Activity) {
            val intent = Intent(activity, ShopAgreementActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_apply_agreemnet)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        findViewById<ScrollWebView>(R.id.h5_webview).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<ScrollWebView>(R.id.h5_webview).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing comes before destroy, since the view is not used after destroy; passing true
        // also drops disk-cached files.
        findViewById<ScrollWebView>(R.id.h5_webview).clearCache(true)
        findViewById<ScrollWebView>(R.id.h5_webview).destroy();
    }

    fun initViews() {
        initNavigationBar(
            findViewById(R.id.navigation),
            findViewById(R.id.navigation_rl)
        )
        findViewById<TextView>(R.id.navigation_title).text = "入驻申请"
        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.shop_apply_tv_disagree).setOnClickListener(this)
        findViewById<TextView>(R.id.shop_apply_tv_agree).setOnClickListener(this)
        findViewById<ScrollWebView>(R.id.h5_webview).loadUrl("file:///android_asset/html/user_agreement.html")

    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> finish()
            R.id.shop_apply_tv_agree -> {
                // finish only marks this activity to close; the next line still uses it as the
                // context. The agreement then leaves the back stack, so pressing back on the info
                // screen does not return here.
                finish()
                ShopInputInfoActivity.start(this)
            }
            R.id.shop_apply_tv_disagree -> finish()
        }
    }
}
