/*
 * Shows one sub-order's detail and its action buttons, loaded by the sub-order number from the
 * launching intent. fetchDetail requests the sub-order. bindDetail flattens the response into a
 * mixed item list for OrderDetailAdapter and keeps the parent order, and updateActions picks the
 * buttons from that order's status. onClick routes taps from the title bar, the action bar and
 * adapter rows. Confirming receipt, or a comment result arriving in onActivityResult, triggers a
 * refetch so the list and buttons show the new state.
 */
package com.zenletra.fish.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.OrderApi
import com.zenletra.fish.OrderDetailAdapter
import com.zenletra.fish.R
import com.zenletra.fish.WGRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.OrderInfo
import com.zenletra.fish.http.entity.resp.OrderSubResp
import com.zenletra.fish.order.holder.OrderAmounts
import com.zenletra.fish.order.holder.OrderSku
import com.zenletra.fish.order.holder.OrderStatus
import com.zenletra.fish.order.refund.RefundApplyActivity
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.util.ClipboardHelper
import com.zenletra.network.base.Empty
import kotlinx.android.synthetic.main.activity_order.*
import retrofit2.Call
import retrofit2.Response

class SubOrderActivity : BaseActivity(), View.OnClickListener {
    /**
     * Used both to launch CommentPublishActivity and to recognise its result in onActivityResult,
     * so results carrying other request codes skip the refetch.
     */
    private val requestCode = nextRequestCode()
    private var adapter: OrderDetailAdapter? = null
    private var subOrderNo = ""
    /**
     * Replaced by each detail response; read by the confirm button, by each row's refund status
     * and by the delivery check in updateActions.
     */
    private var orderInfo: OrderInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        subOrderNo = intent.getStringExtra(WGRouter.KEY_SUB_ORDER_ID)
        setupViews()
        fetchDetail()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            //评论成功，刷新订单详情
            fetchDetail()
            // Also passes RESULT_OK back to the activity that started this screen for result.
            setResult(Activity.RESULT_OK)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.order_tv_cancel ||
                v?.id == R.id.order_tv_delete ||
                v?.id == R.id.order_tv_pay) {
        } else if (v?.id == R.id.order_tv_comment) {
            CommentPublishActivity.start(this, subOrderNo, requestCode)
        } else if (v?.id == R.id.order_tv_transport) {
            TransportActivity.start(this, subOrderNo)
        } else if (v?.id == R.id.order_tv_confirm) {
            orderInfo?.also {
                // Confirmation sends the parent order number, not subOrderNo; updateActions shows
                // this button only when that order has exactly one sub-order.
                confirmReceipt(it.orderNo)
            }
        } else if (v?.id == R.id.item_tv_tips && v.tag is OrderSku) {
            ToastUtils.showResId(this, R.string.wg_app_tip)
        } else if (v?.id == R.id.order_tv_copy && v.tag is String) {
            val remark = v.tag as String
            if (ClipboardHelper.copyToClipboard(this, remark)) {
                ToastUtils.showText(this, "复制成功")
            }
        } else if (v?.id == R.id.item_tv_refund && v.tag is OrderSku) {
            // remark and discount hold the sub-order number and the SKU id, as filled in
            // bindDetail.
            RefundApplyActivity.start(this, (v.tag as OrderSku).remark, (v.tag as OrderSku).discount)
        } else if (v != null && v.tag is OrderSku) {
            val skuInfoState = v.tag as OrderSku
            // originalPrice holds the SKU's itemId, as set in bindDetail.
            ProductionActivity.launch(this, skuInfoState.originalPrice)
        }
    }

    private fun setupViews() {
        adjustTitle(navigation, navigation_rl)
        navigation_iv_left.setOnClickListener(this)
        navigation_title.text = "订单详情"
        adapter = OrderDetailAdapter()
        adapter?.setClickListener(this)
        order_recycler_view.adapter = adapter
        order_recycler_view.layoutManager = LinearLayoutManager(this)
    }

    private fun fetchDetail() {
        OrderApi.service.querySubOrder(Pair("subOrderNo", subOrderNo))
                .enqueue(object : CommonCallback<OrderSubResp>(this) {
                    override fun onSuccess(call: Call<OrderSubResp>?, response: Response<OrderSubResp>?) {
                        response?.body()?.also {
                            bindDetail(it)
                        }
                    }
                })
    }

    private fun confirmReceipt(orderNo: String) {
        OrderApi.service.confirmOrder(Pair("orderNo", orderNo))
                .enqueue(object : CommonCallback<Empty>(this) {
                    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                        // Only a non-null body counts as success; the detail is then fetched again
                        // so the status and buttons update.
                        if (response?.body() != null) {
                            ToastUtils.showText(this@SubOrderActivity, "确认收货成功")
                            fetchDetail()
                        }
                    }
                })
    }

    private fun bindDetail(it: OrderSubResp) {
        val order = it.order
        orderInfo = order
        // Items are added in a fixed order: the whole response, the sub-order number string, one
        // OrderSku per SKU, then OrderAmounts; with a null subOrder only the response is added.
        val items = mutableListOf<Any>()
        items.add(it)

        it.subOrder?.also { subOrder ->
            items.add(subOrder.subOrderNo)
            subOrder.orderItemSkuList?.also { skuList ->
                for (sku in skuList) {
                    val orderSku = OrderSku()
                    orderSku.remark = subOrder.subOrderNo
                    orderSku.statusCode = subOrder.orderStatus
                    // orderInfo was already replaced above, so the refund status comes from this
                    // response; it is 0 when the order or its orderReturnStatus is null.
                    orderSku.refundStatus = orderInfo?.orderReturnStatus?:0
                    orderSku.title = sku.itemName
                    orderSku.picUrl= sku.picUrl?:""
                    orderSku.originalPrice = sku.itemId
                    orderSku.discount = sku.skuId
                    orderSku.subtitle = sku.skuValue
                    orderSku.paidPrice = sku.marketPrice
                    orderSku.price = sku.sellPrice
                    orderSku.quantity = sku.quantity
                    orderSku.note = sku.skuValue
                    orderSku.refundable = true
                    items.add(orderSku)
                }
            }
            // Amounts come from sub-order and order fields as assigned below; freightAmount is
            // left untouched when orderInfo is null, and payAmount falls back to 0.
            val amounts = OrderAmounts()
            amounts.goodsAmount = subOrder.freightPrice
            orderInfo?.also { info ->
                amounts.freightAmount = info.couponPrice
            }
            amounts.discountAmount = subOrder.itemPrice
            amounts.payAmount = order?.payPrice?:0L
            amounts.couponAmount = subOrder.deliveryTime
            items.add(amounts)
        }
        adapter?.setItems(items)
        // A null order or null orderStatus is mapped through status 0.
        updateActions(OrderStatus.fromStatus(order?.orderStatus?:0))
    }

    private fun updateActions(orderStatus: OrderStatus) {
        listOf(
                order_tv_cancel,
                order_tv_delete,
                order_tv_pay,
                order_tv_comment,
                order_tv_transport,
                order_tv_confirm
        ).forEach {
            it.setOnClickListener(this)
        }
        // Everything is hidden first so that a refetch after a status change leaves no buttons
        // from the previous status; cancel, delete and pay are never made visible in this method.
        order_ly_operator.visibility = View.GONE
        order_tv_comment.visibility = View.GONE
        order_tv_transport.visibility = View.GONE
        order_tv_confirm.visibility = View.GONE
        when (orderStatus) {
            OrderStatus.SUCCESS -> {
                order_tv_comment.visibility = View.VISIBLE
                order_tv_transport.visibility = View.VISIBLE
                order_ly_operator.visibility = View.VISIBLE
            }
            OrderStatus.COMMENTED -> {
                order_tv_transport.visibility = View.VISIBLE
                order_ly_operator.visibility = View.VISIBLE
            }
            OrderStatus.DELIVERY -> {
                // Example: a DELIVERY order with subOrderNum 2 shows the transport button but not
                // confirm.
                if (orderInfo != null && orderInfo!!.subOrderNum == 1) {
                    order_tv_confirm.visibility = View.VISIBLE
                }
                order_tv_transport.visibility = View.VISIBLE
                order_ly_operator.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    companion object{
        /**
         * With the default requestCode of 0 the screen is still started for result, so the
         * caller's onActivityResult receives the RESULT_OK set after a comment.
         */
        fun start(activity: Activity, subOrderNo: String, requestCode: Int = 0) {
            Intent(activity, SubOrderActivity::class.java).also {
                it.putExtra(WGRouter.KEY_SUB_ORDER_ID, subOrderNo)
                activity.startActivityForResult(it, requestCode)
            }

        }
    }
}
