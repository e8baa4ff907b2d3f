/*
 * Lets the user change the delivery address of one order within 30 minutes of payment. onCreate
 * reads the order number and loads the order. showOrderInfo fills in the consignee and, for orders
 * in the SHIP status, starts a countdown that keeps the submit button enabled until the window
 * closes. A picked address comes back through onActivityResult into applyAddress, which records
 * its id. submitEdit then sends the order number with that id and finishes the screen on success.
 */
package com.zenletra.fish.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient2
import com.zenletra.fish.OrderApi
import com.zenletra.fish.R
import com.zenletra.fish.app.AppHolder
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.OrderInfo
import com.zenletra.fish.http.entity.resp.OrderResp
import com.zenletra.fish.mine.AddressListActivity
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.order.holder.OrderStatus
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.util.TimeFormatter
import com.zenletra.network.NetworkContext
import com.zenletra.network.base.Empty
import com.zenletra.network.exception.CommandException
import kotlinx.android.synthetic.main.activity_order_edit.*
import retrofit2.Call
import retrofit2.Response

/**
 * OrderEditActivity
 *
 *编辑订单
 * **/
class OrderEditActivity : BaseActivity(), View.OnClickListener {


    companion object Launcher {
        fun start(activity: Activity, orderNo: String) {
            activity.startActivity(Intent(activity, OrderEditActivity::class.java).apply {
                putExtra(IntentKeys.RouterKeys.orderNoKey(), orderNo)
            })
        }
    }

    private var countDownTimer: CountDownTimer? = null

    private val addressRequestCode: Int = BaseActivity.nextRequestCode()

    private var orderNo: String = ""
    /**
     * This stays 0 until a picked address is found in the session's list, and while it is 0,
     * submitEdit sends no addressId.
     */
    private var selectedAddressId = 0L
    /**
     * 30min 编辑超时
     */
    private val editTimeoutMillis = 30 * 60 * 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_edit)
        orderNo = intent.getStringExtra(IntentKeys.RouterKeys.orderNoKey()) ?: ""
        initViews()
        loadOrder()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onTick and onFinish from writing to views after the screen is
        // gone.
        countDownTimer?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            // Only a successful result for the address request that carries data is applied. A
            // missing id arrives as 0, which changes nothing unless the session's list holds an
            // address with id 0.
            if (requestCode == addressRequestCode && data != null) {
                applyAddress(data.getLongExtra(IntentKeys.RouterKeys.addressIdKey(), 0))
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.navigation_iv_left || v?.id == R.id.order_tv_cancel -> {
                finish()
            }
            v?.id == R.id.order_ly_addr -> {
                AddressListActivity.startForResult(this, addressRequestCode, AddressListActivity.getPickMode())
            }
            v?.id == R.id.order_tv_edit -> {
                submitEdit()
            }
            else -> {
            }
        }
    }

    private fun initViews() {
        setupNavigation(navigation, navigation_rl)
        navigation_title.text = "修改地址"
        navigation_iv_left.setOnClickListener(this)
        order_ly_addr.setOnClickListener(this)
        order_tv_cancel.setOnClickListener(this)
        order_tv_edit.setOnClickListener(this)
    }

    /**
     * Only a successful response with a non-null orderReturn updates the screen, so otherwise the
     * layout keeps its defaults and no countdown starts.
     */
    private fun loadOrder() {
        OrderApi
            .service()
            .queryOrderDetail(Pair("orderNo", orderNo))
            .enqueue(object : ApiCallback<OrderResp>(this@OrderEditActivity) {
                override fun onSuccess(
                    call: Call<OrderResp>,
                    response: Response<OrderResp>?
                ) {
                    response?.body()?.orderReturn?.apply {
                        showOrderInfo(this)
                    }
                }
            })
    }

    /**
     * 提交用户编辑
     * */
    private fun submitEdit() {
        val params = mutableMapOf<String, Any>()
        params["orderNo"] = orderNo
        // If no address was picked, only orderNo is sent.
        if (selectedAddressId > 0) {
            params["addressId"] = selectedAddressId
        }
        ApiClient2
            .service()
            .updateOrder(params)
            .enqueue(object : ApiCallback<Empty>(this@OrderEditActivity) {
                override fun onSuccess(call: Call<Empty>, response: Response<Empty>?) {
                    // The screen closes only when the response has a body, and a null body leaves
                    // it open with no message.
                    if (response != null && response.body() != null) {
                        ToastHelper.show(AppHolder.AppDataSourceFactory.appContext(), "修改成功")
                        this@OrderEditActivity.finish()
                    }
                }

                override fun onError(t: CommandException) {
                    WGDialog(this@OrderEditActivity).apply {
                        // When the exception carries no message, a generic server-error text is
                        // shown instead.
                        setMessage(t.errorMsg ?: "服务端错误")
                        setConfirmText("确定")
                    }.show()
                }
            })
    }

    private fun showOrderInfo(orderInfo: OrderInfo) {
        order_tv_name.text = "收货人：${orderInfo.consigneeName}  ${orderInfo.consigneeTele}"
        order_tv_addr.text =
            "收货地址：${orderInfo.consigneeProvince} ${orderInfo.consigneeCity} ${orderInfo.consigneeArea} ${orderInfo.consigneeAddress}"
        // Only orders in the SHIP status get the tip and the countdown, and for any other status
        // the edit button keeps its layout state.
        if (orderInfo.orderStatus == OrderStatus.SHIP.status) {
            order_tv_tips.visibility = View.VISIBLE
            startCountdown(orderInfo.payTime)
        }
    }

    private fun applyAddress(addressId: Long?) {
        // The id is looked up in the session's cached address list. If it is not there, the shown
        // address and selectedAddressId stay unchanged.
        val addressInfo = UserManager.UserSession.addressList().firstOrNull { it.addressId == addressId }
        addressInfo?.apply {
            order_tv_name.text = "收货人：${name}  $mobile"
            order_tv_addr.text =
                "收货地址：${province} ${city} ${area} $address"
            this@OrderEditActivity.selectedAddressId = addressId ?: 0
        }
    }

    private fun startCountdown(payTime: Long) {
        // Any earlier timer is cancelled first so that two countdowns never write to the tip at
        // once.
        countDownTimer?.cancel()
        // This is the time elapsed since payment by the server clock. For example, paying 10
        // minutes ago gives 600,000 ms, which leaves a 1,200,000 ms countdown.
        val range = NetworkContext.ServerTimeHolder.serverTime() - payTime
        if (range >= editTimeoutMillis) {
            //无法编辑
            order_tv_tips.text = "请在 00:00 内完成修改！"
            order_tv_edit.setBackgroundResource(R.drawable.shape_bg_gray_dark_corner)
            order_tv_edit.isEnabled = false
        } else {
            order_tv_edit.setBackgroundResource(R.drawable.shape_bg_red_corner)
            order_tv_edit.isEnabled = true
            // The timer ticks every second with the time left, and onFinish disables the button in
            // the same way as the expired branch above.
            countDownTimer = object : CountDownTimer(editTimeoutMillis - range, 1000) {
                override fun onFinish() {
                    order_tv_tips.text = "请在 00:00 内完成修改！"
                    order_tv_edit.setBackgroundResource(R.drawable.shape_bg_gray_dark_corner)
                    order_tv_edit.isEnabled = false
                }

                override fun onTick(millisUntilFinished: Long) {
                    order_tv_tips.text =
                        "请在 ${TimeFormatter.formatDuration(millisUntilFinished)} 内完成修改！"
                }
            }
            countDownTimer?.start()
        }
    }
}
