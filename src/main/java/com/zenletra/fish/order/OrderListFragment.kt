/*
 * Shows one tab of the order list, filtered by the status passed to newInstance, and pages through
 * orders from OrderApi into OrderListAdapter. onViewCreated builds the views and starts the first
 * load, and later loads come from becoming visible, pull-to-refresh, scrolling near the end, or a
 * cancel or confirm succeeding. Every load goes through loadOrders, which uses the BaseFragment
 * pending flags, page counter and runPending to keep requests from overlapping. bindOrders
 * flattens each order into header, SKU and footer rows. Clicks on those rows come back to onClick,
 * which picks an action from the view id and the row object in its tag.
 */
package com.zenletra.fish.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.OrderApi
import com.zenletra.fish.OrderListAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.app.BaseFragment
import com.zenletra.fish.http.entity.resp.OrderListResp
import com.zenletra.fish.order.holder.OrderDetail
import com.zenletra.fish.order.holder.OrderHolderState
import com.zenletra.fish.order.holder.OrderSkuInfoState
import com.zenletra.fish.order.holder.OrderStatus
import com.zenletra.network.base.Empty
import kotlinx.android.synthetic.main.fragment_order_list.*
import retrofit2.Call
import retrofit2.Response

class OrderListFragment : BaseFragment(), View.OnClickListener {

    private var orderAdapter: OrderListAdapter? = null
    /**
     * Sent as the status query filter and checked by notifyAdapter; it is reset from the arguments
     * each time onCreateView runs.
     */
    private var orderStatus = OrderStatus.ALL.status
    /**
     * Set only by initViews and cleared by onDestroyView, so setUserVisibleHint does not load
     * while the views are missing.
     */
    private var initialized: Boolean = false
    /**
     * Cleared by bindOrders when a response produces no rows, which stops scroll paging.
     */
    private var hasMore = true

    companion object {

        fun newInstance(status: OrderStatus): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            // Stored under "status", the key onCreateView reads back.
            bundle.putInt("status", status.status)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var contentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is cached and reused when the fragment's view is created again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_order_list, container, false)
        }

        (contentView?.parent as ViewGroup?)?.let {
            // A cached view may still be attached to its old container, and returning it without
            // detaching it would fail when it is added again.
            it.removeView(contentView)
        }

        val arguments = arguments
        // Falls back to the ALL status when no arguments were set.
        orderStatus = arguments?.getInt("status") ?: OrderStatus.ALL.status

        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        loadOrders(true)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Reloads the first page each time the tab becomes visible, but only once initViews has
        // run.
        if (!isVisibleToUser || !initialized) { return }
        loadOrders(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        initialized = false
    }

    override fun onLoad() {
        super.onLoad()

        // Stops the spinner that the refresh listener in initViews turns on.
        swipe.isRefreshing = false
    }

    override fun onClick(v: View?) {
        val activity = activity ?: return

        when {
            // Each branch needs the row object in the view's tag, and the first branch that
            // matches wins.
            v?.id == R.id.item_tv_cancel && v.tag is OrderDetail -> {
                cancelOrder((v.tag as OrderDetail).orderNo)
            }

            v?.id == R.id.item_tv_pay && v.tag is OrderDetail -> {
                // Paying is passed to the host activity and does nothing under any other host.
                if (activity is OrderListActivity) {
                    val orderDetail = v.tag as OrderDetail
                    activity.startPay(orderDetail.orderNo, orderDetail.sortIndex)
                }
            }

            // Clicks on this view are ignored here
            v?.id == 2131296663 -> {
            }

            v?.id == R.id.item_tv_comment && v.tag is OrderDetail && activity is OrderListActivity -> {
                val orderDetail = v.tag as OrderDetail
                CommentPublishActivity.start(activity, orderDetail.tradeNo, activity.getOrderDetailRequest())
            }

            v?.id == R.id.item_tv_transport && v.tag is OrderDetail -> {
                val orderDetail = v.tag as OrderDetail
                // type holds the order's sub-order count, so a shipped order split into several
                // sub-orders opens the list by order number, and every other case opens a single
                // tracker by the sub-order number in tradeNo.
                if (orderDetail.orderStatus == OrderStatus.DELIVERY.status &&
                        orderDetail.type > 1 && orderDetail.orderNo.isNotEmpty()) {
                    TransportListActivity.launcher.start(activity, orderDetail.orderNo)
                } else {
                    TransportActivity.launcher.start(activity, orderDetail.tradeNo)
                }
            }

            v?.id == R.id.item_tv_confirm && v.tag is OrderDetail -> {
                confirmReceipt((v.tag as OrderDetail).orderNo)
            }

            // Any other view whose tag is a SKU row opens that row's sub-order; when the host is
            // not OrderListActivity, 0 is passed as the pay request.
            v?.tag is OrderSkuInfoState -> {
                val orderSkuInfo = v.tag as OrderSkuInfoState
                val activity2 = activity as? OrderListActivity
                SubOrderActivity.start(activity, orderSkuInfo.remark, activity2?.getPayRequest() ?: 0)
            }
        }
    }

    fun notifyAdapter() {
        // Only the pay-pending and all-orders tabs are told to update.
        if (orderStatus == OrderStatus.PAY.status || orderStatus == OrderStatus.ALL.status) {
            orderAdapter?.notifyEmpty()
        }
    }

    fun reload() {
        loadOrders(true)
    }

    private fun initViews() {
        // The adapter reports row clicks to this fragment's onClick.
        orderAdapter = OrderListAdapter().apply {
            setClickListener(this@OrderListFragment)
        }
        order_recycler_view.adapter = orderAdapter

        val layoutManager = LinearLayoutManager(context)
        order_recycler_view.layoutManager = layoutManager
        // Loads the next page when the list is scrolled close to its end
        order_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val last = layoutManager.findLastVisibleItemPosition()
                val itemCount = layoutManager.itemCount
                // Paging triggers only on lists of at least 4 items. With itemCount 10 and last
                // 8, the difference 10 - 8 = 2 meets the limit and the next page is loaded. Once
                // hasMore is false, scrolling loads nothing more.
                if (hasMore && itemCount - last <= 2 && itemCount > last && itemCount >= 4) {
                    // Scroll events arrive many times, and the pending check at the start of
                    // loadOrders drops the calls made while a request is running.
                    loadOrders(false)
                }
            }
        })

        swipe.setColorSchemeResources(R.color.wg_color_black_main)
        swipe.setOnRefreshListener {
            swipe.isRefreshing = true
            loadOrders(true)
        }

        // Marks the views ready so setUserVisibleHint may load from now on.
        initialized = true
    }

    private fun loadOrders(refresh: Boolean) {
        // Drops a call while either kind of request is pending; runPending in onFinished runs
        // after success and failure alike and ends the pending state.
        if (pendingLoad || pendingRefresh) { return }
        if (refresh) {
            requestLoad()
        } else {
            requestRefresh()
        }

        val query: MutableMap<String, Int> = linkedMapOf()
        // A status of 0 or below sends no filter; linkedMapOf keeps status before page.
        if (orderStatus > 0) {
            query["status"] = orderStatus
        }
        query["page"] = page

        OrderApi.api().queryOrders(query).enqueue(object : CommonCallback<OrderListResp>(activity) {
            override fun onSuccess(call: Call<OrderListResp>?, response: Response<OrderListResp>?) {
                response?.body()?.let {
                    bindOrders(it)
                    // page is increased only after bindOrders, so bindOrders sees the number of
                    // the page that was requested.
                    page++
                }
            }

            override fun onFinished() {
                runPending()
            }
        })
    }

    private fun cancelOrder(orderNo: String) {
        OrderApi.api().cancelOrder("orderNo" to orderNo)
                .enqueue(object : CommonCallback<Empty>(activity) {
                    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                        if (response?.body() != null) {
                            ToastUtils.showText(AppGlobals.accessor.context, "取消订单成功")
                            // A successful cancel reloads the list so the row shows its new
                            // status.
                            loadOrders(true)
                        }
                    }

                })
    }

    private fun confirmReceipt(orderNo: String) {
        OrderApi.api().confirmOrder("orderNo" to orderNo)
                .enqueue(object : CommonCallback<Empty>(activity) {
                    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                        if (response?.body() != null) {
                            ToastUtils.showText(AppGlobals.accessor.context, "确认收货成功")
                            // Reloads the list in the same way as a cancel.
                            loadOrders(true)
                        }
                    }

                })
    }

    /**
     * Turns each order into rows for every sub-order, in this order: one OrderHolderState header,
     * one OrderSkuInfoState per SKU and one OrderDetail footer. For an order with 2 sub-orders of
     * 3 and 1 SKUs, that is 4 + 2 = 6 rows.
     */
    private fun bindOrders(resp: OrderListResp) {
        val states = mutableListOf<Any>()
        resp.list?.let { orderInfos ->
            orderInfos.iterator().forEach { orderInfo ->
                val multiSub = orderInfo.subOrderNum > 1
                val wait2Pay = orderInfo.orderStatus == OrderStatus.PAY.status
                val wait2Delivery = orderInfo.orderStatus == OrderStatus.DELIVERY.status

                val orderNo = orderInfo.orderNo
                val orderStatus = orderInfo.orderStatus
                val freightPrice = orderInfo.freightPrice
                val payPrice = orderInfo.payPrice

                orderInfo.subOrderList?.iterator()?.withIndex()?.forEach { el ->
                    val index = el.index
                    val subOrder = el.value

                    val supplierDO = subOrder.supplierDO

                    val subOrderDO = subOrder.subOrderDO
                    val remarkNo = subOrderDO?.subOrderNo ?: ""
                    // When the sub-order object is missing, defaults are used: status -1, count 0
                    // and an empty sub-order number.
                    val subStatus = subOrderDO?.orderStatus ?: -1
                    val subOrderNum = subOrderDO?.orderNum ?: 0

                    val orderHoder = OrderHolderState().apply {
                        name = remarkNo
                        type = subStatus
                        // Only the first header of an unpaid order that has several sub-orders
                        // carries the parent order number and status.
                        if (index == 0 && multiSub && (wait2Pay)) {
                            desc = orderNo
                            status = orderStatus
                        }
                        count = subOrderNum
                    }
                    states.add(orderHoder)

                    subOrderDO?.let { subOrderDO ->
                        subOrderDO.orderItemSkuList?.iterator()?.forEach { orderSkuInfo ->
                            val orderSkuInfoState = OrderSkuInfoState().apply {
                                remark = remarkNo
                                statusCode = subStatus
                                title = orderSkuInfo.itemName
                                discount = orderSkuInfo.skuId
                                subtitle = orderSkuInfo.skuValue
                                picUrl = orderSkuInfo.picUrl
                                ?: ""
                                paidPrice = orderSkuInfo.marketPrice
                                price = orderSkuInfo.sellPrice
                                quantity = orderSkuInfo.quantity
                            }
                            states.add(orderSkuInfoState)
                        }
                    }

                    val order = OrderDetail().apply {
                        type = orderInfo.subOrderNum
                        productCount = subOrderDO?.countNumber ?: 0
                        this.orderNo = orderNo
                        this.orderStatus = orderStatus
                        this.tradeNo = remarkNo
                        deliveryStatus = subStatus
                        freightAmount = subOrderDO?.freightPrice ?: 0
                        if (multiSub) {
                            // A sub-order footer shows its own total. With itemPrice 500 and
                            // freight 20, payAmount is 520. A single sub-order shows the order's
                            // payPrice.
                            payAmount = (subOrderDO?.itemPrice ?: 0) + freightAmount
                        } else {
                            payAmount = payPrice
                        }

                        if (wait2Pay || wait2Delivery) {
                            // Countdown and pay type are filled in only for orders waiting for
                            // payment or delivery.
                            countdownStart = orderInfo.createTime
                            sortIndex = orderInfo.payType
                            if (multiSub) {
                                // With subOrderNum 3, index 2 is the last footer. It alone holds
                                // the order totals and, with canCancel false, the pay and cancel
                                // row; the footers of indexes 0 and 1 hide theirs.
                                if (index == orderInfo.subOrderNum - 1) {
                                    totalAmount = payPrice
                                    refundAmount = freightPrice
                                    canCancel = false
                                } else {
                                    canCancel = true
                                }
                            } else {
                                canCancel = false
                            }
                        }

                    }


                    states.add(order)
                }
            }
        }

        // The first page replaces the adapter's rows and later pages are appended.
        if (page > 1) {
            orderAdapter?.appendItems(states)
        } else {
            orderAdapter?.setItems(states)
        }

        hasMore = states.isNotEmpty()
    }
}
