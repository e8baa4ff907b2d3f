/*
 * Shows the upgrade-to-member screen. The navigation back icon, the back text button and the
 * system back key all end in returnHome, which opens HomeActivity on the home route and then
 * closes this screen.
 */
package com.zenletra.fish.seller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.push.IntentKeys

class BecomeVipActivity : BaseActivity(), View.OnClickListener {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_become_vip)
		initViews()
	}

	fun initViews() {
		//navigation
		setupNavigation(
			findViewById(R.id.navigation),
			findViewById(R.id.navigation_rl)
		)
		(findViewById(R.id.navigation_iv_line) as ImageView).visibility = View.VISIBLE
		(findViewById(R.id.navigation_title) as TextView).text = "升级会员"
		(findViewById(R.id.navigation_iv_left) as ImageView).setOnClickListener(this)

		(findViewById<TextView>(R.id.shop_tv_back)).setOnClickListener(this)
	}

	companion object {
		fun start(activity: Activity) {
			val intent = Intent(activity, BecomeVipActivity::class.java)
			activity.startActivity(intent)
		}
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.shop_tv_back -> {
				returnHome()
			}
			R.id.navigation_iv_left -> returnHome()
		}
	}

	override fun onBackPressed() {
		super.onBackPressed()
		// This runs after the default back handling, so the home route is still opened when the
		// user presses back.
		returnHome()
	}

	/**
	 * Every way of leaving this screen comes through here, so the user always lands on the home
	 * route rather than on whatever screen opened this one.
	 */
	fun returnHome() {
		HomeActivity.start(this, IntentKeys.RouterKeys.homeRoute())
		finish()
	}

}
