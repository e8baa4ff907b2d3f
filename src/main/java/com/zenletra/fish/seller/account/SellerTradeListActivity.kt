/*
 * Shows the 提现记录 (withdrawal records) screen. It only sets up the navigation bar, title and back
 * button, and makes no data request. The back button is its only click target and finishes the
 * activity.
 */
package com.zenletra.fish.seller.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity

/**
 * 提现记录
 */
class SellerTradeListActivity : BaseActivity(), View.OnClickListener {

    companion object Launcher {
        fun start(activity: Activity) {
            val intent = Intent(activity, SellerTradeListActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seller_trade_list)
        initViews()
    }

    private fun initViews() {
        initNavigationBar(
            findViewById(R.id.navigation),
            findViewById(R.id.navigation_rl)
        )
        findViewById<TextView>(R.id.navigation_title).text = "提现记录"
        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Compares the clicked view to the back button by identity, looking the button up again on
        // each click. Any other view does nothing.
        when (v) {
            findViewById<ImageView>(R.id.navigation_iv_left) -> finish()
        }
    }
}
