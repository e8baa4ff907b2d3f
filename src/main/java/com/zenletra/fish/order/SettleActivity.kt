package com.zenletra.fish.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.CouponAdapter
import com.zenletra.fish.OrderApi
import com.zenletra.fish.OrderDetailAdapter2
import com.zenletra.fish.PayHelper
import com.zenletra.fish.R
import com.zenletra.fish.TypeToken
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.OrderPre
import com.zenletra.fish.http.entity.bean.PayInfo
import com.zenletra.fish.http.entity.req.PreOrder
import com.zenletra.fish.http.entity.req.PreOrderInfo
import com.zenletra.fish.http.entity.req.RealOrder
import com.zenletra.fish.http.entity.resp.OrderPayResp
import com.zenletra.fish.http.entity.resp.OrderPreResp
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.mine.AddressListActivity
import com.zenletra.fish.mine.AuthListActivity
import com.zenletra.fish.mine.coupon.CouponSelectDialog
import com.zenletra.fish.order.holder.OrderFee
import com.zenletra.fish.order.holder.OrderHeader
import com.zenletra.fish.order.holder.OrderSettle
import com.zenletra.fish.order.holder.OrderSku
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.network.JsonHelper
import retrofit2.Call
import retrofit2.Response

/**
 * 确认订单: shows an order preview (address, real-name record for cross-border goods, one block per
 * sub-order, coupon and totals, pay method), submits it and starts the first payment. The result
 * screen follows: from here for Alipay, from WXPayEntryActivity for WeChat (which also closes this
 * screen).
 */
class SettleActivity : BaseActivity(), View.OnClickListener {

    companion object Launcher {
        private const val KEY_PREVIEW = "settle_preview"
        private const val KEY_ITEMS = "settle_items"
        private const val KEY_VIRTUAL = "settle_virtual"

        // The name the cart and the recruit page use for this companion.
        val launcher: Launcher get() = this

        /**
         * virtual is true for the 399 series (membership packages), previewed and submitted through
         * their own endpoints. OrderPre is not Parcelable, so the preview and the SKUs travel as
         * JSON. The screen is started with the cart's request code: an order made here sends
         * RESULT_OK back, and ShopCartActivity reloads its cart.
         */
        fun launch(activity: Activity, pre: OrderPre, items: ArrayList<PreOrderInfo>, virtual: Boolean = false) {
            val intent = Intent(activity, SettleActivity::class.java).apply {
                putExtra(KEY_PREVIEW, JsonHelper.toJson(pre))
                putExtra(KEY_ITEMS, JsonHelper.toJson(items))
                putExtra(KEY_VIRTUAL, virtual)
            }
            activity.startActivityForResult(intent, ShopCartActivity.getRequestCode())
        }

        fun start(activity: Activity, pre: OrderPre, items: ArrayList<PreOrderInfo>, virtual: Boolean = false) =
                launch(activity, pre, items, virtual)
    }

    private val addressRequest = nextRequestCode()
    private val authRequest = nextRequestCode()
    private val permissionRequest = nextRequestCode()

    private val handler = Handler(Looper.getMainLooper())

    private var preview: OrderPre? = null
    private var items = ArrayList<PreOrderInfo>()
    private var virtual = false
    private var adapter: OrderDetailAdapter2? = null

    /** 1 = Alipay, 2 = WeChat, as OrderPayHolder and the server number them. */
    private var payType = 2

    private var submitting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settle)
        virtual = intent.getBooleanExtra(KEY_VIRTUAL, false)
        items = JsonHelper.fromJson(intent.getStringExtra(KEY_ITEMS) ?: "[]",
                object : TypeToken<ArrayList<PreOrderInfo>>() {}) ?: ArrayList()
        initViews()
        JsonHelper.fromJson(intent.getStringExtra(KEY_PREVIEW) ?: "null", object : TypeToken<OrderPre>() {})?.let {
            showPreview(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == addressRequest) {
            // A new address may change the freight, so the order is previewed again for it.
            (data.getSerializableExtra(UriRouter.addressIdKey) as? Long)?.let { loadPreview(it) }
        } else if (requestCode == authRequest) {
            val authId = data.getLongExtra(UriRouter.authIdKey, 0)
            AccountManager.authList.firstOrNull { it.authId == authId }?.let {
                adapter?.authInfo = it
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequest && PayHelper.handlePermissionResult(this, requestCode, permissions, grantResults)) {
            submit()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> finish()
            R.id.item_ly_address -> AddressListActivity.startForResult(this, addressRequest, AddressListActivity.getPickMode())
            R.id.item_ly_auth, R.id.item_tv_add -> AuthListActivity.start(this, authRequest, AuthListActivity.readPickMode())
            R.id.item_ly_coupon -> chooseCoupon()
            R.id.item_ly_pay_ali -> choosePayType(1)
            R.id.item_ly_pay_wechat -> choosePayType(2)
            R.id.settle_tv_submit -> submit()
        }
    }

    private fun initViews() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "确认订单"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.settle_tv_submit).setOnClickListener(this)
        adapter = OrderDetailAdapter2().apply {
            setClickListener(this@SettleActivity)
            setSettleMode(payType)
        }
        val recyclerView = findViewById<RecyclerView>(R.id.settle_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun loadPreview(addressId: Long?) {
        val req = PreOrder(items, addressId)
        val call = if (virtual) OrderApi.service().previewOrder399(req) else OrderApi.service().previewOrder(req)
        call.enqueue(object : CommonCallback<OrderPreResp>(this) {
            override fun onSuccess(call: Call<OrderPreResp>?, response: Response<OrderPreResp>?) {
                response?.body()?.previewOrder?.let { showPreview(it) }
            }
        })
    }

    /**
     * Rows: per sub-order a header ("订单N" and its warehouse), its SKUs and its amounts; then the
     * coupon and totals row. The address row (and the real-name row for cross-border goods, flag 1)
     * come first and the pay-method row last, from the adapter itself.
     */
    private fun showPreview(pre: OrderPre) {
        preview = pre
        val adapter = adapter ?: return
        adapter.addressInfo = pre.address
        pre.verified?.let { adapter.authInfo = it }
        adapter.setHasTopBanner(pre.flag == 1)
        // A coupon chosen earlier stays only while the new preview still offers it.
        adapter.couponInfo = pre.memberCouponList?.firstOrNull { it.id == adapter.couponInfo?.id }

        val rows = ArrayList<Any>()
        pre.subOrderList?.forEachIndexed { index, subOrder ->
            val sub = subOrder.subOrderDO ?: return@forEachIndexed
            rows.add(OrderHeader().apply {
                count = index + 1
                hint = subOrder.supplierDO?.name ?: ""
            })
            sub.orderItemSkuList?.forEach { sku ->
                rows.add(OrderSku().apply {
                    title = sku.itemName
                    subtitle = sku.skuValue
                    picUrl = sku.picUrl ?: ""
                    price = sku.sellPrice
                    paidPrice = sku.marketPrice
                    quantity = sku.quantity
                })
            }
            // FeeViewHolder shows itemCount as the order's number, discountAmount as its total and
            // goodsAmount as its freight.
            rows.add(OrderFee().apply {
                itemCount = index + 1
                discountAmount = sub.itemPrice + sub.freightPrice
                goodsAmount = sub.freightPrice
            })
        }
        rows.add(OrderSettle().apply {
            type = 1
            fee = pre.freightPrice
            total = payAmount()
        })
        adapter.setItems(rows)
        findViewById<TextView>(R.id.settle_tv_price).text =
                "实付：￥${PriceFormatter.defaultFormatter.format(payAmount() / 100f)}"
    }

    /** Goods plus freight, less the chosen coupon, never below zero; in cents. */
    private fun payAmount(): Long {
        val pre = preview ?: return 0
        val coupon = adapter?.couponInfo?.denomination ?: 0
        return maxOf(pre.itemPrice + pre.freightPrice - coupon, 0)
    }

    private fun chooseCoupon() {
        val coupons = preview?.memberCouponList
        if (coupons.isNullOrEmpty()) {
            ToastUtils.showText(this, "暂无可用优惠券")
            return
        }
        CouponSelectDialog(this, coupons, CouponAdapter.getUnusedStatus()) { coupon ->
            adapter?.couponInfo = coupon
            preview?.let { showPreview(it) }
        }.show()
    }

    private fun choosePayType(type: Int) {
        payType = type
        adapter?.setSettleMode(type)
    }

    private fun submit() {
        val pre = preview ?: return
        if (submitting) return
        val addressId = adapter?.addressInfo?.addressId
        if (addressId == null) {
            ToastUtils.showText(this, "请选择收货地址")
            return
        }
        val auth = adapter?.authInfo
        if (pre.flag == 1 && auth == null) {
            ToastUtils.showText(this, "跨境商品需要实名认证，请添加实名信息")
            return
        }
        // Payment follows at once, so the SDK's permissions are asked for first; a grant comes back
        // to onRequestPermissionsResult, which submits again.
        if (!PayHelper.requestPayPermissions(this, permissionRequest)) return

        val order = RealOrder(items, payType, addressId, if (pre.flag == 1) auth?.authId else null, adapter?.couponInfo?.id)
        val call = if (virtual) OrderApi.service().submitOrder399(order) else OrderApi.service().submitOrder(order)
        submitting = true
        call.enqueue(object : CommonCallback<OrderPayResp>(this) {
            override fun onSuccess(call: Call<OrderPayResp>?, response: Response<OrderPayResp>?) {
                response?.body()?.preview?.let { startPay(it) }
            }

            override fun onFinished() {
                submitting = false
            }
        })
    }

    /**
     * The order exists from here on, whatever the payment does: the caller is told so, and an
     * unpaid order can be paid later from the result screen or the order list.
     */
    private fun startPay(info: PayInfo) {
        setResult(Activity.RESULT_OK)
        if (info.weixinBackVO != null) {
            PayHelper.payWithWeixin(this, info)
            // Without the WeChat app the request never leaves this app and no answer comes back.
            if (!AppGlobals.wxApi.isWXAppInstalled) {
                PayHelper.setPayInfo(null)
                showResult(info, false)
            }
        } else {
            // payV2 blocks until Alipay answers, so it runs off the main thread.
            Thread {
                val result = PayHelper.payWithAlipay(this, info.payString)
                handler.post { showResult(info, PayHelper.isPaySuccess(result)) }
            }.start()
        }
    }

    private fun showResult(info: PayInfo, success: Boolean) {
        PayResultActivity.start(this, info, success)
        finish()
    }
}
