/*
 * Shows a paged list of member orders of one order type, with pull-to-refresh and more pages
 * loaded as the user scrolls near the end. newInstance puts the type into the arguments bundle,
 * and onCreateView reads it back. onViewCreated then wires the list and swipe views and starts the
 * first request. requestOrders returns early while the base fragment reports a pending load or
 * refresh; otherwise it sends the type and the current page. On success it passes the rows to
 * showOrders and advances page. showOrders replaces or appends rows and sets hasMore, which gates
 * any further loads started by scrolling.
 */
package com.zenletra.fish.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseFragment
import com.zenletra.fish.http.entity.bean.VipOrderInfo
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.HttpCallback
import com.zenletra.fish.MemberCenterApi as ApiClient
import com.zenletra.fish.Constants
import com.zenletra.fish.VipOrderAdapter
import retrofit2.Call
import retrofit2.Response

class VipOrderFragment : BaseFragment(), View.OnClickListener {
    /**
     * Inflated once and kept after onDestroyView, so the same view tree is handed back whenever
     * the fragment's view is created again.
     */
    private var rootView: View? = null
    private var adapter: VipOrderAdapter? = null
    /**
     * True from the end of setupViews until onDestroyView.
     */
    private var isLoaded: Boolean = false
    /**
     * Overwritten in onCreateView from the arguments before any request is sent.
     */
    private var orderType: Int = 1
    /**
     * Cleared by showOrders when a page comes back null or empty, which stops the scroll listener
     * from asking for more.
     */
    private var hasMore: Boolean = true

    companion object {
        /**
         * The type travels in the arguments bundle, so it is restored along with the arguments if
         * the fragment is recreated.
         */
        fun newInstance(orderType: Int): VipOrderFragment {
            val fragment = VipOrderFragment()
            val bundle = Bundle()
            bundle.putInt(Constants.typeKey, orderType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_vip_order_list, container, false)
        }
        // A view that still has a parent cannot be added to a new container, so the cached view is
        // detached from its previous one first.
        val parent = rootView?.parent as? ViewGroup
        parent?.removeView(rootView)
        // Bundle.getInt gives 0 for a missing key, so the fallback of 1 applies only when
        // arguments itself is null.
        orderType = arguments?.getInt(Constants.typeKey) ?: 1

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        requestOrders(true)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isLoaded) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
    }

    override fun onLoad() {
        super.onLoad()
        // Stops the spinner that the swipe listener turns on when a refresh starts.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    override fun onClick(v: View?) {
        activity ?: return
    }

    /**
     * Runs on each onViewCreated, so a new adapter replaces any earlier one, and old scroll
     * listeners are cleared before one new listener is added.
     */
    private fun setupViews() {
        this.adapter = VipOrderAdapter()
        requireView().findViewById<RecyclerView>(R.id.vip_recycler_view).adapter = this.adapter

        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.vip_recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.vip_recycler_view).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.vip_recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // visibleItemCount actually holds the last visible position. For example, with 10
                // items, reaching position 8 gives 8 >= 8, which requests the next page if hasMore
                // is set. Lists of fewer than 4 items never trigger this.
                val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                val visibleItemCount = layoutManager.findLastVisibleItemPosition()
                val totalItemCount = layoutManager.itemCount
                // Load the next page once the list is scrolled near its end
                if (visibleItemCount >= totalItemCount - 2 && totalItemCount > pastVisibleItems && hasMore && totalItemCount >= 4) {
                    requestOrders(false)
                }
            }
        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setColorSchemeResources(R.color.wg_color_black_main)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true
            requestOrders(true)
        }
        isLoaded = true

    }


    private fun requestOrders(isRefresh: Boolean) {
        // Drops the call while a load or refresh is outstanding, so repeated scroll events do not
        // stack requests.
        if (pendingLoad || pendingRefresh) return
        if (isRefresh) requestLoad() else requestRefresh()

        // The request carries the order type and the page number kept by the base fragment.
        val params = linkedMapOf<String, Int>()
        params["orderType"] = orderType
        params["page"] = page
        ApiClient.holder.service().getMemberOrders(params)
                .enqueue(object : HttpCallback<CommonList<VipOrderInfo>>(activity) {
                    override fun onSuccess(call: Call<CommonList<VipOrderInfo>>?, response: Response<CommonList<VipOrderInfo>>?) {
                        // A missing body leaves page unchanged, so the same page is asked for
                        // again next time.
                        val body = response?.body() ?: return
                        showOrders(body.list)
                        // page advances only after showOrders runs, so showOrders still sees the
                        // page that these rows belong to.
                        page++
                    }

                    override fun onFinished() {
                        runPending()
                    }
                })
    }

    private fun showOrders(orders: List<VipOrderInfo>?) {
        // When page equals 1 the existing rows are replaced; any later page is added at the end.
        if (page == 1) {
            adapter?.replaceItems(orders)
        } else {
            adapter?.appendItems(orders)
        }
        hasMore = !orders.isNullOrEmpty()
    }
}
