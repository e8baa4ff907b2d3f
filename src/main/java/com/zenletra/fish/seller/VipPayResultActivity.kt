/*
 * Shows the result of a member payment, passed in as an int status. It switches the icon, texts
 * and which of two buttons is visible. On failure, the retry button reopens BuyVipActivity. On
 * success, the other button opens HomeActivity on the membership route. Both buttons close this
 * screen. A status that matches neither SUCCESS nor FAIL leaves the layout as inflated.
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
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.push.IntentKeys

class VipPayResultActivity : BaseActivity(), View.OnClickListener {

	/**
	 * onCreate overwrites this FAIL default before any view reads it; if the extra is missing, the
	 * value read there is 0 instead.
	 */
	private var payStatus: Int = SellerResp.PayResult.FAIL.status
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_vip_pay_result)
		// This must run before initViews, because refreshView reads payStatus to choose a branch.
		payStatus = intent.getIntExtra(IntentKeys.RouterKeys.payStatusKey(), 0)
		initViews()
	}

	fun initViews() {
		//navigation
		setupNavigation(
			findViewById(R.id.navigation),
			findViewById(R.id.navigation_rl)
		)
		(findViewById(R.id.navigation_iv_line) as ImageView).visibility = View.VISIBLE
		(findViewById(R.id.navigation_iv_left) as ImageView).setOnClickListener(this)
		findViewById<TextView>(R.id.shop_tv_pay_again).setOnClickListener(this)
		findViewById<TextView>(R.id.shop_pay_tv_vip).setOnClickListener(this)
		refreshView()
	}

	companion object {
		/**
		 * @param payStatus 支付结果
		 */
		fun start(activity: Activity, payStatus: Int) {
			val intent = Intent(activity, VipPayResultActivity::class.java)
			// The status is written under the same payStatusKey that onCreate reads back.
			intent.putExtra(IntentKeys.RouterKeys.payStatusKey(), payStatus)
			activity.startActivity(intent)
		}
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.navigation_iv_left -> finish()

			//支付失败：重新支付按钮点击
			R.id.shop_tv_pay_again -> {
				BuyVipActivity.start(this)
				// Finishing here means that pressing back from the new purchase screen does not
				// return to this failure page.
				finish()

			}

			//支付成功：返回会员中心
			R.id.shop_pay_tv_vip -> {
				HomeActivity.start(this, IntentKeys.RouterKeys.membershipRoute())
				finish()
			}
		}
	}

	private fun refreshView() {
		showPayStatus()
	}

	private fun showPayStatus() {
		when (payStatus) {
			SellerResp.PayResult.SUCCESS.status -> {
				(findViewById(R.id.shop_pay_iv_status) as ImageView).setBackgroundResource(R.drawable.ic_apply_success)
				(findViewById(R.id.shop_pay_tv_status) as TextView).text = "支付成功"
				(findViewById(R.id.navigation_title) as TextView).text = "会员中心"
				(findViewById(R.id.shop_pay_tv_desc) as TextView).text = "恭喜您升级成为会员"
				(findViewById(R.id.shop_tv_pay_again) as TextView).visibility = View.GONE
				(findViewById(R.id.shop_pay_tv_vip) as TextView).visibility = View.VISIBLE
			}
			SellerResp.PayResult.FAIL.status -> {
				(findViewById(R.id.shop_pay_iv_status) as ImageView).setBackgroundResource(R.drawable.ic_apply_fail)
				(findViewById(R.id.shop_pay_tv_status) as TextView).text = "支付失败"
				(findViewById(R.id.shop_pay_tv_desc) as TextView).text = "请重新支付"
				(findViewById(R.id.shop_tv_pay_again) as TextView).visibility = View.VISIBLE
				(findViewById(R.id.shop_pay_tv_vip) as TextView).visibility = View.GONE
			}
		}
	}

}
