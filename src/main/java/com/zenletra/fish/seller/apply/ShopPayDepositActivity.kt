/*
 * Runs the deposit payment step of the shop application, shown as step 3 of the progress view. On
 * create it loads the seller's info and fills in the first shop's name, deposit and type. It then
 * asks PayApi for a pay string for that shop, and the next button appears only once that string
 * arrives. A click hands the string to ShopPayHelper. payWithAlipay runs AlipayClient.pay on a
 * worker thread and posts the result back through resultHandler, which opens ShopPayResultActivity
 * with a success or fail status and closes this screen.
 */
package com.zenletra.fish.seller.apply

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.R
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.PayApi
import com.zenletra.fish.ApiClient4
import com.zenletra.fish.AlipayClient
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.seller.widget.ShopApplyProgressView
import com.zenletra.network.base.Empty

import retrofit2.Call
import retrofit2.Response

class ShopPayDepositActivity : BaseActivity(), View.OnClickListener {

    /**
     * Tags pay-result messages so resultHandler can tell them apart from any other message it
     * receives.
     */
    private val requestCode = BaseActivity.payRequestCode()

    /**
     * Stays empty until requestDepositPay gets a non-null pay string, and onClick does nothing
     * while it is empty.
     */
    private var payString = ""

    // Receives the pay result posted from the payment thread
    @SuppressLint("HandlerLeak")
    private val resultHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Only messages whose what equals requestCode are handled; payWithAlipay sets that
            // value.
            if (msg.what == requestCode) {

                // payWithAlipay puts the AlipayClient.pay result into obj, so the cast relies on
                // that result being a string map.
                @Suppress("UNCHECKED_CAST")
                val result = msg.obj as Map<String, String>
                // Both branches finish this activity, so the result screen replaces it rather than
                // stacking on top of it.
                if (AlipayClient.PayResultParser.isSuccess(result)) {
                    ShopPayResultActivity.start(this@ShopPayDepositActivity,
                            SellerResp.PayResult.SUCCESS.status)
                    finish()
                } else {
                    ShopPayResultActivity.start(this@ShopPayDepositActivity,
                            SellerResp.PayResult.FAIL.status)
                    finish()
                }
            }
        }
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ShopPayDepositActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_pay_deposit)
        initViews()
    }

    fun initViews() {
        setupNavigation(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "入驻申请"
        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)

        findViewById<ShopApplyProgressView>(R.id.shop_apply_progress).setStep(3)
        findViewById<TextView>(R.id.shop_pay_deposit_tv_next).setOnClickListener(this)

        loadShopInfo()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> {
                finish()
            }

            R.id.shop_pay_deposit_tv_next -> {
                if (payString.isNotEmpty()) {
                    ShopPayHelper.pay(this, payString)
                }
            }

            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pay-result messages still waiting in the queue, so a destroyed activity does not
        // start the result screen.
        resultHandler.removeCallbacksAndMessages(null)
    }

    fun loadShopInfo() {
        showLoading()
        ApiClient4.api().getVipInfo(Empty).enqueue(object :
                ApiCallback<SellerResp.VipInfo>(this@ShopPayDepositActivity) {

            override fun onSuccess(call: Call<SellerResp.VipInfo>,
                    response: Response<SellerResp.VipInfo>?) {
                response?.body()?.let {
                    // Only the first shop is used. If the list is null or empty, nothing is filled
                    // in and no deposit request is made, so payString stays empty.
                    if (!it.shopList.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.shop_pay_deposit_tv_shop_name).text = it.shopList!![0].shopName
                        findViewById<TextView>(R.id.shop_pay_deposit_tv_num).text = "¥ ${it.shopList!![0].securityDeposit}"

                        // A shopType matching neither PERSONAL nor BUSINESS leaves the type text
                        // as the layout sets it.
                        if (it.shopList!![0].shopType == SellerResp.ShopType.PERSONAL.status) {
                            findViewById<TextView>(R.id.shop_pay_deposit_tv_shop_type).text =
                                    SellerResp.ShopType.PERSONAL.title
                        } else if (it.shopList!![0].shopType == SellerResp.ShopType.BUSINESS.status) {
                            findViewById<TextView>(R.id.shop_pay_deposit_tv_shop_type).text =
                                    SellerResp.ShopType.BUSINESS.title
                        }

                        // The pay request is chained here, so it needs the shop id from this
                        // response.
                        requestDepositPay(it.shopList!![0].shopId)
                    }
                }
            }

            override fun onComplete() {
                super.onComplete()
                // Hides the loading view that loadShopInfo showed before the request.
                hideLoading()
            }
        })
    }

    private fun requestDepositPay(shopId: Long) {
        val params = LinkedHashMap<String, Long>()
        params["shopId"] = shopId
        params["payChannel"] = 1L
        PayApi.api().payDeposit(params).enqueue(object :
                ApiCallback<SellerResp.DepositPay>(this@ShopPayDepositActivity) {

            override fun onSuccess(call: Call<SellerResp.DepositPay>,
                    response: Response<SellerResp.DepositPay>?) {
                response?.body()?.let {
                    // With a null pay string the next button's visibility is not changed and
                    // clicks stay ignored.
                    if (it.payString != null) {
                        payString = it.payString!!
                        findViewById<TextView>(R.id.shop_pay_deposit_tv_next).visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the request code and grant results on to ShopPayHelper.
        ShopPayHelper.onPermissionResult(this, requestCode, grantResults)
    }

    fun payWithAlipay(payString: String) {
        // The pay call runs on a new thread, and its result goes back through resultHandler, which
        // handles it on the looper it was created on.
        object : Thread() {
            override fun run() {
                val result = AlipayClient.pay(this@ShopPayDepositActivity, payString)
                val msg = Message()
                // This what value must match requestCode or resultHandler ignores the message.
                msg.what = requestCode
                msg.obj = result
                resultHandler.sendMessage(msg)
            }
        }.start()
    }

    fun showPermissionToast() {
        ToastHelper.Toaster.show(this@ShopPayDepositActivity, "无法获取设备信息和存储权限, 请去系统设置中打开权限")
    }

    fun showPermissionDialog() {
        val dialog = WGDialog(this@ShopPayDepositActivity)
        dialog.setMessage("无法获取设备信息和存储权限, 请去系统设置中打开权限")
        dialog.setCancelText("取消")
        dialog.setConfirmText("去设置")
        // A listener is set only for the RIGHT item, the "去设置" confirm text, and it opens this
        // app's system settings page.
        dialog.setItemListener(
                WGDialog.Item.RIGHT,
                object : DialogListener.ActionSheetListener {
                    override fun onItemClick(index: Int, checked: Boolean) {
                        val intent = Intent()
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivity(intent)
                    }
                })
        dialog.show()
    }
}
