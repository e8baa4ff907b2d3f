/*
 * Shows the user's orders as a row of status tabs over a pager with one page per status, and runs
 * payment for an order. Tab taps move the pager, and page changes highlight and scroll the tab.
 * While the activity is started, a self-reposting runnable sends a refresh message every second
 * that makes the current page call notifyAdapter. For payment, startPay checks permissions and
 * calls payOrder. PayCallback then either uses the Weixin path or runs Alipay on a PayThread,
 * whose result returns through the main handler; the handler opens PayResultActivity and reloads
 * the current page.
 */
package com.zenletra.fish.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.zenletra.fish.CommonCallback
import com.zenletra.fish.OrderApi
import com.zenletra.fish.OrderPagerAdapter
import com.zenletra.fish.OrderTabAdapter
import com.zenletra.fish.PayHelper
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.PayInfo
import com.zenletra.fish.http.entity.resp.OrderPayResp
import com.zenletra.fish.order.holder.OrderStatus

import retrofit2.Call
import retrofit2.Response

class OrderListActivity : BaseActivity(), View.OnClickListener {

    companion object Launcher {
        // The name the Mine tab, UriRouter and PayResultActivity use for this companion.
        val launcher: Launcher get() = this

        /**
         * tabName is the index of the page to open, and 0 leaves the pager on its first page.
         */
        fun start(activity: Activity, tabName: Int = 0) {
            val intent = Intent(activity, OrderListActivity::class.java).apply {
                putExtra(UriRouter.getTabNameKey(), tabName)
            }
            activity.startActivity(intent)
        }
    }


    /**
     * These codes from newMessageWhat and newRequestCode are what the handler, onActivityResult
     * and onRequestPermissionsResult match incoming messages and results against.
     */
    private val refreshWhat = newMessageWhat()

    private val payResultWhat = newMessageWhat()

    private val permissionRequest = newRequestCode()

    private val orderDetailRequest = newRequestCode()

    private val payRequest = newRequestCode()

    /**
     * This order is the order of both the tabs and the pages, so an index maps to the status at
     * that position. For example, 1 maps to PAY.
     */
    private val statusList = arrayListOf(OrderStatus.ALL, OrderStatus.PAY,
            OrderStatus.SHIP, OrderStatus.DELIVERY, OrderStatus.SUCCESS)

    /**
     * Set by PayCallback before either payment path starts, and read by the handler when the
     * Alipay result arrives.
     */
    private lateinit var payInfo: PayInfo

    private var orderTabAdapter: OrderTabAdapter? = null


    private var pagerAdapter: OrderPagerAdapter? = null

    private var initialTab = 0

    /**
     * payType and currentOrderNo keep the arguments of the last startPay call, so the payment can
     * be repeated after the permission result.
     */
    private var payType = 0

    private var paused = false

    private var currentOrderNo = ""

    /**
     * Receives both the once-a-second refresh messages and the payment result that PayThread
     * posts.
     */
    private var handler = Handler(Handler.Callback {
        if (it.what == refreshWhat) {
            refreshCurrentTab()
            return@Callback true
        } else if (it.what == payResultWhat) {
            // Unchecked cast, so obj has to be the map that PayHelper.payWithAlipay returned.
            val map = it.obj as Map<String, String>
            // Both outcomes reload the current page, and only the success flag passed to
            // PayResultActivity differs.
            if (PayHelper.isPaySuccess(map)) {
                PayResultActivity.start(this@OrderListActivity, payInfo, true)
                pagerAdapter?.getCurrentFragment()?.reload()
            } else {
                PayResultActivity.start(this@OrderListActivity, payInfo, false)
                pagerAdapter?.getCurrentFragment()?.reload()
            }
        }
        return@Callback false
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        initialTab = intent.getIntExtra(UriRouter.getTabNameKey(), 0)
        initViews()
    }

    override fun onStart() {
        super.onStart()
        // Clearing paused before starting lets the runnable keep reposting. onStop sets the flag
        // and drops any queued refresh, so the loop ends at its next run.
        paused = false
        startRefreshLoop()
    }

    override fun onStop() {
        super.onStop()
        paused = true
        handler.removeMessages(refreshWhat)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A payment result still queued at destroy time is dropped and not handled.
        handler.removeMessages(payResultWhat)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only OK results from the detail and pay request codes reload the page, and every result
        // is still passed to super.
        if (resultCode == Activity.RESULT_OK && (requestCode == orderDetailRequest
                        || requestCode == payRequest)) {
            pagerAdapter?.getCurrentFragment()?.reload()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Repeats the payment with the order and type saved by the last startPay.
        if (requestCode == permissionRequest &&
                PayHelper.handlePermissionResult(this, requestCode, permissions, grantResults)) {
            startPay(currentOrderNo, payType)
        }
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.navigation_iv_left) {
            finish()
        } else if (view?.id == R.id.item_tv_tab && view.tag is Int) {
            val tag = view.tag as Int
            orderTabAdapter?.setSelectedIndex(tag)
            findViewById<ViewPager>(R.id.view_pager).currentItem = tag
        }
    }

    /**
     * When requestPayPermissions returns false, nothing is sent here. onRequestPermissionsResult
     * repeats this call with the saved arguments once handlePermissionResult returns true.
     */
    fun startPay(orderNo: String, payType: Int) {
        this.currentOrderNo = orderNo
        this.payType = payType
        if (PayHelper.requestPayPermissions(this, permissionRequest)) {
            val map = mutableMapOf<String, Any>().apply {
                put("orderNo", orderNo)
                put("payType", payType)
                put("isApp", 4)
            }
            OrderApi.api().payOrder(map).enqueue(PayCallback(this))
        }
    }

    /**
     * These getters expose the request codes that onActivityResult recognises for reloading the
     * current page.
     */
    fun getOrderDetailRequest() = orderDetailRequest

    fun getPayRequest() = payRequest

    private fun initViews() {
        val mIvLeft = findViewById<ImageView>(R.id.navigation_iv_left)
        val mTvTitle = findViewById<TextView>(R.id.navigation_title)
        adjustTitle(findViewById<LinearLayout>(R.id.navigation), findViewById<RelativeLayout>(R.id.navigation_rl))
        mIvLeft.setOnClickListener(this)
        mTvTitle.text = "我的订单"


        orderTabAdapter = OrderTabAdapter(statusList)
        orderTabAdapter?.setTabClickListener(this)
        val recyclerView = findViewById<RecyclerView>(R.id.order_recycler_view)
        recyclerView.adapter = orderTabAdapter
        // One grid column per status puts all the tabs in a single row, for example 5 statuses
        // give 5 columns.
        recyclerView.layoutManager = GridLayoutManager(this, orderTabAdapter?.getStatuses()?.size
                ?: 0)

        pagerAdapter = OrderPagerAdapter(statusList, supportFragmentManager)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = pagerAdapter
        // Keeps up to three pages on each side of the current one alive, so with five pages most
        // stay created while swiping.
        viewPager.offscreenPageLimit = 3
        // The pager does not save its state, so a recreated activity starts from initialTab again.
        viewPager.isSaveEnabled = false
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                orderTabAdapter?.setSelectedIndex(position)
                recyclerView.smoothScrollToPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })

        // Index 0 is skipped because the pager already starts there.
        if (initialTab > 0) {
            viewPager.currentItem = initialTab
        }
    }

    private fun startRefreshLoop() {
        // The runnable sends one refresh message and reposts itself 1000 ms later while not
        // paused. Once paused, it stops reposting.
        handler.post(object : Runnable {
            override fun run() {
                if (!paused) {
                    handler.sendEmptyMessage(refreshWhat)
                    handler.postDelayed(this, 1000)
                }
            }
        })
    }

    private fun refreshCurrentTab() {
        // Only the page currently shown is refreshed.
        pagerAdapter?.getCurrentFragment()?.notifyAdapter()
    }

    /**
     * Calls payWithAlipay on this background thread and hands the result back to the activity's
     * handler under payResultWhat.
     */
    class PayThread(private val info: PayInfo,
                    private val payCallback: PayCallback) : Thread() {
        override fun run() {
            val payResult = PayHelper.payWithAlipay(payCallback.activity, info.payString)
            val message = Message().apply {
                what = payCallback.activity.payResultWhat
                obj = payResult
            }
            payCallback.activity.handler.sendMessage(message)// 处理返回的支付结果
        }
    }

    class PayCallback(val activity: OrderListActivity) : CommonCallback<OrderPayResp>(activity) {
        override fun onSuccess(call: Call<OrderPayResp>?, response: Response<OrderPayResp>?) {
            val info = response?.body()?.preview
            info?.let {
                activity.payInfo = info
                // A preview with weixinBackVO goes to payWithWeixin on this thread, and any other
                // preview goes to Alipay in a PayThread.
                if (activity.payInfo.weixinBackVO != null) {
                    PayHelper.payWithWeixin(activity, activity.payInfo)
                } else {
                    PayThread(info, this).start()
                }
            }
        }
    }
}
