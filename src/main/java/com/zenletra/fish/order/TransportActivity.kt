/*
 * Shows shipment tracking for one sub-order. launch puts the sub-order number into the intent, and
 * onCreate reads it back, builds the list, then asks the order service for express data. When a
 * response with a body comes back, renderTransport fills the recipient header. It then flattens
 * each shipment's latest and destination results into one mixed list for the adapter.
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
import com.zenletra.fish.TransportAdapter
import com.zenletra.fish.WGRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.OrderTransResp
import retrofit2.Call
import retrofit2.Response

class TransportActivity : BaseActivity(), View.OnClickListener {

    /**
     * Filled from the intent extra in onCreate and sent as the "subOrderNo" query value.
     */
    private var subOrderNo: String = ""
    private var adapter: TransportAdapter? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> finish()
        }
    }

    /**
     * launcher, start and launch all end in launch, which only adds the sub-order extra under the
     * key onCreate reads.
     */
    companion object Launcher {
        // The names the order list, the sub-order screen and UriRouter use.
        val launcher: Launcher get() = this
        fun start(activity: Activity, subOrderNo: String) = launch(activity, subOrderNo)

        fun launch(activity: Activity, subOrderNo: String) {
            val intent = Intent(activity, TransportActivity::class.java)
            intent.putExtra(WGRouter.KEY_SUB_ORDER_ID, subOrderNo)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transport)

        // The !! throws if the activity was started without this extra.
        subOrderNo = intent.getStringExtra(WGRouter.KEY_SUB_ORDER_ID)!!

        // initViews must run before loadTransport so the adapter already exists when the callback
        // renders.
        initViews()
        loadTransport()
    }

    private fun initViews() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "查看物流"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.transport_recycler_view).layoutManager = LinearLayoutManager(this)
        adapter = TransportAdapter()
        findViewById<RecyclerView>(R.id.transport_recycler_view).adapter = adapter
    }

    private fun loadTransport() {
        // The request runs asynchronously; CommonCallback is given this activity, and only
        // onSuccess is overridden here.
        OrderApi.service.queryExpress("subOrderNo" to subOrderNo)
                .enqueue(object : CommonCallback<OrderTransResp>(this) {
                    override fun onSuccess(call: Call<OrderTransResp>?, response: Response<OrderTransResp>?) {
                        // A null response or body renders nothing, so the list stays empty.
                        response?.body()?.let(::renderTransport)
                    }
                })
    }

    private fun renderTransport(orderTransResp: OrderTransResp) {
        // Holds result objects and their entries side by side, so the adapter must tell them apart
        // by type.
        val transportList = ArrayList<Any?>()

        orderTransResp.address?.let { addressInfo ->
            findViewById<TextView>(R.id.transport_tv_name).text = "${addressInfo.name} ${addressInfo.mobile}"
            findViewById<TextView>(R.id.transport_tv_address).text = "${addressInfo.getCityStr()} ${addressInfo.address}"
        }

        // Example: one shipment whose latest result has 3 entries and whose destination result has
        // 2 gives the result item, its 3 entries with the first flagged, then the 2 destination
        // entries, 6 items in all; shipments append in list order.
        orderTransResp.list?.forEach { transportInfo ->
            transportInfo?.lastResult?.let { lastResult ->
                transportList.add(lastResult)
                lastResult.data?.let {
                    if (it.isNotEmpty()) {
                        // Only the latest result's entries start with a flagged first item
                        it.first().isFirst = true
                        transportList.addAll(it)
                    }
                }
            }
            transportInfo?.destResult?.let {
                it.data?.let { data ->
                    if (data.isNotEmpty()) {
                        // Destination entries are added without their result object and without a
                        // flag.
                        transportList.addAll(data)
                    }
                }
            }
        }

        // The adapter gets the whole flattened list in one call.
        adapter?.setItems(transportList)
    }
}
