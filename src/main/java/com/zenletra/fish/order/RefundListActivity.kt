/*
 * Shows a paged list of the user's refunds with pull-to-refresh and load-on-scroll. The swipe
 * listener and the scroll listener both call requestPage, which sends the current pageState as the
 * "page" query. On a non-null body, requestPage passes the result to bindList and then advances
 * pageState. bindList replaces the list on page 1 and appends otherwise, then sets hasMore, which
 * the scroll listener checks before asking for the next page. Tapping a refund row opens that
 * refund's detail.
 */
package com.zenletra.fish.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.OrderApi
import com.zenletra.fish.OrderRefundAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.OrderRefund
import com.zenletra.fish.http.entity.resp.CommonList
import kotlinx.android.synthetic.main.activity_refund_list.*
import retrofit2.Call
import retrofit2.Response

class RefundListActivity : BaseActivity(), View.OnClickListener {
    companion object {
        fun start(activity: Activity) {
            Intent(activity, RefundListActivity::class.java).also {
                activity.startActivity(it)
            }
        }
    }

    private var adapter: OrderRefundAdapter? = null
    /**
     * Set only by bindList; it becomes false once a page comes back shorter than itemsPerPage, and
     * scroll-triggered loads stop until a later response sets it again.
     */
    private var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund_list)
        setupViews()
        requestPage(true)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.item_root_refund && v.tag is OrderRefund) {
            val refund = v.tag as OrderRefund
            // Rows with a null or empty detail list do nothing; otherwise only the first detail's
            // itemId is passed, together with the order number.
            refund.orderReturnDetailList?.also { details ->
                if (details.isNotEmpty()) {
                    RefundActivity.launch(this, refund.orderNo, details[0].itemId)
                }
            }
        }
    }

    private fun setupViews() {
        adjustTitle(navigation, navigation_rl)
        navigation_title.text = "退款进度"
        navigation_iv_left.setOnClickListener(this)

        adapter = OrderRefundAdapter()
        adapter?.setClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        refund_recycler_view.layoutManager = layoutManager
        refund_recycler_view.adapter = adapter
        refund_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                // load the next page when the list is scrolled close to its end
                if (hasMore && totalItemCount - lastVisibleItem <= 2 && totalItemCount > visibleItemCount && totalItemCount >= 4) {
                    requestPage(false)
                }
            }
        })
        swipe.setColorSchemeResources(R.color.wg_color_black_main)
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                requestPage(true)
            }
        })
    }

    /**
     * Stops the swipe spinner after the base class's refresh handling; the swipe listener set in
     * setupViews goes through requestPage instead.
     */
    override fun onRefresh() {
        super.onRefresh()
        swipe.isRefreshing = false
    }

    private fun requestPage(boolean: Boolean) {
        // Returns while either pending flag is set, so a refresh and a next-page request are not
        // sent on top of each other.
        if (isRefreshPending || isRetryPending) return
        if (boolean) {
            requestRefresh()
        } else {
            requestRetry()
        }
        val params = mutableMapOf<String, Int>().apply {
            put("page", pageState)
        }
        OrderApi.service.queryRefunds(params).enqueue(object : CommonCallback<CommonList<OrderRefund>>(this) {
            override fun onSuccess(
                call: Call<CommonList<OrderRefund>>?,
                response: Response<CommonList<OrderRefund>>?
            ) {
                response?.body()?.also {
                    bindList(it)
                    // pageState advances only on a non-null body, so a failed page is requested
                    // again with the same number.
                    pageState++
                }
            }

            override fun onFinished() {
                runPendingActions()
            }
        })
    }

    private fun bindList(it: CommonList<OrderRefund>) {
        if (pageState == 1) {
            adapter?.replaceItems(it.list)
        } else {
            adapter?.appendItems(it.list)
        }
        // A null list counts as the end; e.g. with itemsPerPage 20, a page of 13 rows sets hasMore
        // to false.
        hasMore = it.list != null && it.list.size >= it.itemsPerPage
    }
}
