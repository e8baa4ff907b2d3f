/*
 * Runs the member payment flow. Tapping the next button creates a VIP order with payChannel 1, and
 * the pay string from the response is handed to PayUtils. startAlipay makes the Alipay call on a
 * worker thread and posts the result to payHandler, tagged with payRequestCode. On the main
 * thread, the handler turns that result into SUCCESS or FAIL, opens VipPayResultActivity with that
 * status and finishes. Permission results are passed on to PayUtils, and two helpers show the
 * permission toast or a dialog that links to system settings.
 */
package com.zenletra.fish.seller

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient
import com.zenletra.fish.AlipayClient
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.SellerResp
import retrofit2.Call
import retrofit2.Response

class BuyVipActivity : BaseActivity(), View.OnClickListener {

	/**
	 * This id from BaseActivity.newId() is set as msg.what in startAlipay, so handleMessage only
	 * reacts to pay results sent by this screen.
	 */
	private val payRequestCode = BaseActivity.newId()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_buy_vip)
		initViews()
	}

	fun initViews() {
		//navigation
		setupNavigation(
			findViewById(R.id.navigation),
			findViewById(R.id.navigation_rl)
		)
		(findViewById(R.id.navigation_title) as TextView).text = "确认支付"
		(findViewById(R.id.navigation_iv_left) as ImageView).setOnClickListener(this)
		(findViewById(R.id.navigation_iv_line) as ImageView).visibility = View.VISIBLE

		(findViewById(R.id.vip_buy_tv_next) as TextView).setOnClickListener(this)
	}

	override fun onClick(v: View?) {
		// This compares the view instances themselves rather than their ids, so a click counts
		// only if it comes from the exact views found in this layout.
		when (v) {
			findViewById<ImageView>(R.id.navigation_iv_left) -> finish()
			findViewById<TextView>(R.id.vip_buy_tv_next) -> requestPay()
		}
	}

	@SuppressLint("HandlerLeak")
	private val payHandler = object : Handler() {
		override fun handleMessage(msg: Message) {
			if (msg.what == payRequestCode) {
				val alipayResult = AlipayClient.payResultParser.isSuccess(
					msg.obj as Map<String, String>)
				// Both outcomes open the result page and close this one, so pressing back from the
				// result page does not return here.
				if (alipayResult) {
					VipPayResultActivity.start(
						this@BuyVipActivity,
						SellerResp.PayResult.SUCCESS.status)
					finish()
				} else {
					VipPayResultActivity.start(
						this@BuyVipActivity,
						SellerResp.PayResult.FAIL.status)
					finish()
				}
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Drops any pay result still queued when the screen is destroyed, so it is not handled
		// after the activity is gone.
		payHandler.removeCallbacksAndMessages(null)
	}

	private fun requestPay() {
		// The loading view stays up until the callback's onFinish hides it, whether or not a pay
		// string came back.
		showLoading()
		val data = mutableMapOf<String, Int>()
		data["payChannel"] = 1
		ApiClient.instance.api().createVipOrder(data)
			.enqueue(object : ApiCallback<SellerResp.VipPayResult>(this) {
				override fun onResponse(
					call: Call<SellerResp.VipPayResult>?,
					response: Response<SellerResp.VipPayResult>?
				) {
					val resp = response?.body()
					val result = resp?.payString
					// If the body or pay string is missing, no payment is started and the screen
					// stays as it is.
					if (result != null) {
						PayUtils.pay(this@BuyVipActivity, result)
					}
				}

				override fun onFinish() {
					super.onFinish()
					hideLoading()
				}
			})
	}

	override fun onRequestPermissionsResult(requestCode: Int,
	                                        permissions: Array<String?>,
	                                        grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Hands this activity, the request code and the grant results on to PayUtils.
		PayUtils.handlePermissionResult(this, requestCode, grantResults)
	}

	fun startAlipay(payString: String) {
		// The Alipay call runs off the main thread. Its result comes back only through payHandler,
		// carried in msg.obj.
		val thread = object : Thread() {
			override fun run() {
				// 调用支付接口，获取支付结果
				val alipayResult = AlipayClient.payResultParser.pay(this@BuyVipActivity, payString)
				val msg = Message()
				msg.what = payRequestCode
				msg.obj = alipayResult
				payHandler.sendMessage(msg)
			}
		}
		thread.start()
	}

	fun showPermissionToast() {
		ToastHelper.toaster.show(this, "无法获取设备信息和存储权限, 请去系统设置中打开权限")
	}

	fun showPermissionDialog() {
		val dialog = WGDialog(this)
		dialog.setMessage("无法获取设备信息和存储权限, 请去系统设置中打开权限")
		dialog.setNegativeText("取消")
		dialog.setPositiveText("去设置")
		dialog.setItemListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
			override fun onItemClick(item: Int, isChecked: Boolean) {
				//启动应用程序设置界面
				val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
				// The "package" URI makes the settings screen open on this app's own details page.
				intent.data = Uri.fromParts("package", packageName, null)
				startActivity(intent)
			}
		})
		dialog.show()
	}

	companion object {
		fun start(activity: Activity) {
			activity.startActivity(Intent(activity, BuyVipActivity::class.java))
		}
	}
}
