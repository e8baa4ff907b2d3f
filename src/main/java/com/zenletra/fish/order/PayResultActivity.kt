/*
 * Shows the outcome of an order payment and, after a failure, lets the user pick a payment channel
 * and pay again. The order comes from the shared payInfo, which start() fills. onCreate renders
 * the success flag from the intent, and each onStart queries the order detail, whose status
 * overwrites paySuccess and re-renders. On failure, updateResultView shows the payment options and
 * starts a countdown built from the session timeout minus the order's age. Paying first needs
 * permissions from PayHelper, then a payOrder request whose response launches payment; a
 * payWithAlipay result returns through the handler.
 */
package com.zenletra.fish.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zenletra.common.base.WGBaseActivity
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.OrderApi
import com.zenletra.fish.PayHelper
import com.zenletra.fish.R
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.http.entity.bean.PayInfo
import com.zenletra.fish.http.entity.resp.OrderPayResp
import com.zenletra.fish.http.entity.resp.OrderResp
import com.zenletra.fish.order.holder.OrderStatus
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.network.AppConfig

import kotlinx.android.synthetic.main.activity_pay.*

import retrofit2.Call
import retrofit2.Response

class PayResultActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * This is shared by every instance of this screen. start() fills it, the last finishing
         * instance clears it in onDestroy, and a successful pay request replaces it.
         */
        private var payInfo: PayInfo? = null
        /**
         * Intent extra key for the initial success flag that onCreate reads.
         */
        private var resultExtraKey = "success"
        /**
         * Counts instances that are created but not yet destroyed, so payInfo is cleared only when
         * the last one finishes; with two screens open, the first finishing leaves the count at 1
         * and keeps payInfo.
         */
        private var liveInstances = 0

        fun setPayInfo(pay: PayInfo?) {
            payInfo = pay
        }

        /**
         * payInfo is stored before startActivity so the new instance's onCreate and onStart can
         * already read it.
         */
        fun start(activity: Activity, pay: PayInfo, success: Boolean) {
            val intent = Intent(activity, PayResultActivity::class.java)
            intent.putExtra(resultExtraKey, success)
            setPayInfo(pay)
            activity.startActivity(intent)
        }

    }

    /**
     * These values come from BaseActivity's counters when the instance is built; the handler and
     * onRequestPermissionsResult act only on them.
     */
    private val countdownMsgWhat = BaseActivity.nextMessageWhat()
    private val payMsgWhat = BaseActivity.nextMessageWhat()
    private val permissionRequestCode = BaseActivity.nextRequestCode()

    // 1 = Alipay, 2 = WeChat
    private var payType: Int = 2

    /**
     * Countdown messages refresh the text and are consumed (true). Pay messages carry the map from
     * payWithAlipay, set paySuccess through PayHelper.isPaySuccess and re-render, then fall
     * through to false like any other message.
     */
    private val handler = Handler {
        if (it.what == countdownMsgWhat) {
            updateCountdownText()
            return@Handler true
        } else if (it.what == payMsgWhat) {
            if (PayHelper.isPaySuccess(it.obj as Map<String, String>)) {
                paySuccess = true
                updateResultView()
            } else {
                paySuccess = false
                updateResultView()
            }
        }
        return@Handler false
    }

    private var paySuccess: Boolean = false
    /**
     * Remaining payment time, reduced by 1000 on each tick.
     */
    private var countdownMillis: Long = 0
    /**
     * Guards startCountdown so that later failure renders do not start a second ticking loop.
     */
    private var countdownStarted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        liveInstances++
        setContentView(R.layout.activity_pay)
        // Defaults to false when the extra is missing, so the failure view is shown.
        paySuccess = intent.getBooleanExtra(resultExtraKey, false)
        initNavigation()
        updateResultView()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from an external payment screen, so the server's
        // order status can correct the view.
        requestOrder()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping pending messages keeps the handler from touching views after destroy; the
        // countdown runnable also checks isActivityDestroyed.
        handler.removeMessages(countdownMsgWhat)
        handler.removeMessages(payMsgWhat)
        // Only a finishing last instance clears payInfo; a destroy that is not finishing keeps it
        // for the next instance.
        liveInstances--
        if (isFinishing && liveInstances == 0) {
            payInfo = null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // requestPay is retried only when PayHelper reports the permissions as granted.
            if (PayHelper.handlePermissionResult(this, requestCode, permissions, grantResults)) {
                requestPay()
            }
        }
    }

    override fun onBackPressed() {
        closeActivity()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            closeActivity()
        } else if (v?.id == R.id.pay_tv_home) {
            WGBaseActivity.backToActivity(HomeActivity::class.java)
        } else if (v?.id == R.id.pay_tv_order) {
            OrderListActivity.launcher.start(this, 2)
            closeActivity()
        } else if (v?.id == R.id.item_ly_pay_ali) {
            // payType only changes what the next requestPay sends; the two icons mirror the
            // selection.
            payType = 1
            item_iv_pay_ali.setImageResource(R.drawable.ic_selected)
            item_iv_pay_wechat.setImageResource(R.drawable.ic_unselected)
        } else if (v?.id == R.id.item_ly_pay_wechat) {
            payType = 2
            item_iv_pay_wechat.setImageResource(R.drawable.ic_selected)
            item_iv_pay_ali.setImageResource(R.drawable.ic_unselected)
        } else if (v?.id == R.id.pay_ly_pay) {
            requestPay()
        }
    }

    private fun closeActivity() {
        // Used by the back arrow, the back press and the order-list button, all through
        // WGBaseActivity.finishActivity with this class.
        WGBaseActivity.finishActivity(javaClass)
    }

    private fun initNavigation() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        val navigationTitleView = findViewById<TextView>(R.id.navigation_title)
        navigationTitleView.text = "支付结果"
        val leftIconView = findViewById<ImageView>(R.id.navigation_iv_left)
        leftIconView.setOnClickListener(this)
        val lineIconView = findViewById<ImageView>(R.id.navigation_iv_line)
        lineIconView.alpha = 0f
    }

    private fun requestOrder() {
        // Returns quietly when there is no payInfo or mainOrder, which leaves the intent's result
        // on screen.
        val pay = payInfo ?: return
        val order = pay.mainOrder ?: return
        OrderApi.service().queryOrderDetail(Pair("orderNo", order.orderNo))
                .enqueue(OrderQueryCallback(this, this))
    }

    /**
     * An orderStatus above OrderStatus.PAY.status counts as paid, while an equal or lower status
     * re-renders as a failure; a missing body or orderReturn changes nothing.
     */
    internal class OrderQueryCallback(c: Context, val activity: PayResultActivity) : CommonCallback<OrderResp>(c) {
        override fun onSuccess(call: Call<OrderResp>?, response: Response<OrderResp>?) {
            val data = response?.body()?.orderReturn
            if (data != null) {
                val order = data
                with(activity) {
                    paySuccess = (order.orderStatus > OrderStatus.PAY.status)
                    updateResultView()
                }
            }
        }
    }

    /**
     * All three action panels are hidden first, so switching between success and failure never
     * leaves the other state's panels visible. payPrice is divided by 100 before formatting, so
     * 1999 becomes 19.99.
     */
    private fun updateResultView() {
        pay_ly_operator.visibility = View.GONE
        pay_ly_method.visibility = View.GONE
        pay_ly_pay.visibility = View.GONE
        if (paySuccess) {
            pay_tv_status.text = "支付成功"
            pay_tv_status.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_success, 0, 0)
            pay_tv_countdown.text = ""
            payInfo?.mainOrder?.let {
                pay_tv_price.text = "实付：￥${PriceFormatter.defaultFormatter.format(it.payPrice / 100f)}"
                pay_tv_price_order.text = "订单总计：￥${PriceFormatter.defaultFormatter.format(it.payPrice / 100f)}"
            }
            pay_ly_operator.visibility = View.VISIBLE
            pay_tv_countdown.visibility = View.GONE
            pay_tv_home.setOnClickListener(this)
            pay_tv_order.setOnClickListener(this)
        } else {
            pay_tv_status.text = "付款失败"
            pay_tv_status.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_failure, 0, 0)
            payInfo?.mainOrder?.let {
                pay_tv_price.text = "应付：￥${PriceFormatter.defaultFormatter.format(it.payPrice / 100f)}"
                pay_tv_price_order.text = "订单总计：￥${PriceFormatter.defaultFormatter.format(it.payPrice / 100f)}"
            }
            pay_ly_method.visibility = View.VISIBLE
            pay_ly_pay.visibility = View.VISIBLE
            pay_tv_countdown.visibility = View.VISIBLE
            item_ly_pay_wechat.setOnClickListener(this)
            item_ly_pay_ali.setOnClickListener(this)
            pay_ly_pay.setOnClickListener(this)
            payInfo?.let {
                // For example, a 1,800,000 ms timeout with an order created 300,000 ms before
                // AppConfig.serverTime leaves 1,500,000 ms; a createTime of 0 or a missing one
                // keeps the full timeout.
                countdownMillis = AppGlobals.accessor.getSessionTimeout()
                val createTime = it.mainOrder?.createTime ?: 0L
                if (createTime > 0) {
                    countdownMillis -= AppConfig.serverTime - createTime
                }
                // Ignored after the first call, so a later failure render does not reset the
                // remaining time.
                startCountdown(countdownMillis)
            }
        }
    }

    private fun requestPay() {
        // When this returns false, the permission result arrives in onRequestPermissionsResult,
        // which calls requestPay again.
        val hasPermission = PayHelper.requestPayPermissions(this, permissionRequestCode)
        if (hasPermission) {
            payInfo?.let {
                val param = mutableMapOf<String, Any>()
                val orderNo = it.mainOrder?.orderNo ?: ""
                param["orderNo"] = orderNo
                param["payType"] = payType
                param["isApp"] = 4
                OrderApi.service().payOrder(param).enqueue(PayRequestCallback(this, this))
            }
        }
    }

    /**
     * Replaces the shared payInfo with the response preview so that later renders and requests use
     * it. It then dispatches on activity.payType as it stands when the response arrives.
     */
    internal class PayRequestCallback(c: Context, val activity: PayResultActivity) : CommonCallback<OrderPayResp>(c) {
        override fun onSuccess(call: Call<OrderPayResp>?, response: Response<OrderPayResp>?) {
            val data = response?.body()?.preview
            if (data != null) {
                val payObj = data
                setPayInfo(payObj)
                when (activity.payType) {
                    1 -> {
                        // payWithAlipay runs on a worker thread, and its returned map goes to the
                        // activity's handler as a payMsgWhat message, where the views are updated.
                        val thread = object : Thread() {
                            override fun run() {
                                val payResultMap = PayHelper.payWithAlipay(activity, payObj.payString)
                                val msg = Message()
                                msg.what = activity.payMsgWhat
                                msg.obj = payResultMap
                                activity.handler.sendMessage(msg)
                            }
                        }
                        thread.start()
                    }
                    2 -> {
                        // Nothing here reports the result; the screen changes only through
                        // requestOrder in a later onStart.
                        PayHelper.payWithWeixin(activity, payObj)
                    }
                }
            }
        }
    }

    /**
     * The first tick runs at once. Each tick subtracts 1000, sends a countdown message and reposts
     * while the remainder is at least 0, so starting from 2000 it shows 1000, 0 and -1000, then
     * stops. It stops early once the screen is destroyed or paySuccess is true.
     */
    private fun startCountdown(time: Long) {
        if (countdownStarted) {
            return
        }
        countdownStarted = true
        countdownMillis = time
        handler.post(object : Runnable {
            override fun run() {
                if (isActivityDestroyed || paySuccess) {
                    return
                }
                countdownMillis -= 1000
                handler.sendEmptyMessage(countdownMsgWhat)
                if (countdownMillis >= 0) {
                    handler.postDelayed(this, 1000)
                }
            }
        })
    }

    /**
     * Formats countdownMillis with DateUtil.formatDuration while unpaid, and hides the line once
     * payment succeeded.
     */
    private fun updateCountdownText() {
        if (!paySuccess) {
            pay_tv_countdown.text = "请在${DateUtil.formatDuration(countdownMillis)}内完成付款"
            pay_tv_countdown.visibility = View.VISIBLE
        } else {
            pay_tv_countdown.text = ""
            pay_tv_countdown.visibility = View.GONE
        }
    }

}
