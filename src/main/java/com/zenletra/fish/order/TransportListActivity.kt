/*
 * Lists the sub-orders of one order so the user can pick which shipment to track. launch stores
 * the order number, and onCreate reads it, wires the SubOrderAdapter's clicks back to onClick,
 * then requests the order detail. A successful response's sub-order list replaces the adapter
 * items. Tapping a row tagged with an OrderSubInfo opens TransportActivity for that sub-order.
 */
package com.zenletra.fish.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.OrderApi
import com.zenletra.fish.R
import com.zenletra.fish.SubOrderAdapter
import com.zenletra.fish.WGRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.OrderInfo
import com.zenletra.fish.http.entity.bean.OrderSubInfo
import com.zenletra.fish.http.entity.resp.OrderResp
import retrofit2.Call
import retrofit2.Response

class TransportListActivity : BaseActivity(), View.OnClickListener {

    private var orderNo: String = ""
    private var adapter: SubOrderAdapter? = null

    /**
     * The back arrow finishes the activity; any other view counts only if its tag is an
     * OrderSubInfo, otherwise the click does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> finish()
            else -> (v?.tag as? OrderSubInfo)?.let { subOrderInfo ->
                TransportActivity.launch(this, subOrderInfo.subOrderNo)
            }
        }
    }

    /**
     * start and launcher both lead to launch, which only stores the order number under the key
     * onCreate reads.
     */
    companion object Launcher {
        // The names the order list uses.
        val launcher: Launcher get() = this
        fun start(activity: Activity, orderNo: String) = launch(activity, orderNo)

        fun launch(activity: Activity, orderNo: String) {
            val intent = Intent(activity, TransportListActivity::class.java)
            intent.putExtra(WGRouter.KEY_ORDER_ID, orderNo)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transport_list)

        // The !! throws if the activity was started without this extra.
        orderNo = intent.getStringExtra(WGRouter.KEY_ORDER_ID)!!

        initViews()
        loadOrder()
    }

    private fun initViews() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "查看物流"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.transport_recycler_view).layoutManager = LinearLayoutManager(this)
        adapter = SubOrderAdapter()
        // Row clicks from the adapter are routed to this activity's onClick.
        adapter?.setClickListener(this)
        findViewById<RecyclerView>(R.id.transport_recycler_view).adapter = adapter
    }

    private fun loadOrder() {
        OrderApi.service.queryOrderDetail("orderNo" to orderNo)
                .enqueue(object : CommonCallback<OrderResp>(this) {
                    override fun onSuccess(call: Call<OrderResp>?, response: Response<OrderResp>?) {
                        // A null response, body or orderReturn skips rendering and leaves the list
                        // as it was.
                        response?.body()?.orderReturn?.let {
                            renderOrder(it)
                        }
                    }
                })
    }

    private fun renderOrder(orderInfo: OrderInfo) {
        // Each successful load replaces the adapter's items rather than appending to them.
        adapter?.replaceItems(orderInfo.subOrderList)
    }
}
