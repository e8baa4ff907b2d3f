/*
 * Shows the user's refund progress as a paged list: onCreate loads the first page, pull-to-refresh
 * reloads it, and scrolling near the end fetches the next page. Every load goes through
 * requestRefunds. Its response is flattened by appendRefunds into one row per refunded SKU and
 * given to RefundListAdapter. The page counter read through currentPage() and advanced with
 * setCurrentPage(), together with the hasMore flag, is shared by the scroll listener,
 * requestRefunds and appendRefunds.
 */
package com.zenletra.fish.order.refund

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient2
import com.zenletra.fish.R
import com.zenletra.fish.RefundListAdapter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.RefundInfo
import com.zenletra.fish.http.entity.bean.RefundSkuInfo
import com.zenletra.fish.http.entity.resp.CommonList
import kotlinx.android.synthetic.main.activity_refund_list.*
import retrofit2.Call
import retrofit2.Response

class RefundListActivity : BaseActivity(), View.OnClickListener {

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, RefundListActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private var adapter: com.zenletra.fish.RefundListAdapter? = null
    /**
     * Cleared by appendRefunds once a response carries no orders; while it is false, the scroll
     * listener stops asking for more pages.
     */
    private var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_refund_list)

        initViews()

        requestRefunds(true)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.navigation_title) {
            scrollToTop()
        } else if (v?.id == R.id.item_root_refund && v.tag is RefundSkuInfo) {
            val refundSkuInfo = v.tag as RefundSkuInfo
            RefundActivity.start(this, refundSkuInfo.subOrderNo, refundSkuInfo.skuId)
        }
    }

    private fun scrollToTop() {
        refund_recycler_view.smoothScrollToPosition(0)
    }

    private fun initViews() {
        initNavigation(
            findViewById(R.id.navigation),
            findViewById(R.id.navigation_rl)
        )
        navigation_title.text = "退款进度"
        navigation_title.setOnClickListener(this)
        navigation_iv_left.setOnClickListener(this)

        adapter = com.zenletra.fish.RefundListAdapter()
        adapter?.setClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        refund_recycler_view.layoutManager = layoutManager
        refund_recycler_view.adapter = adapter
        refund_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: with 10 items and the last visible one at position 8, 10 - 8 = 2
                // triggers a load. The check count > childCount skips lists whose items are all
                // laid out, and count >= 4 skips very short lists.
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                val childCount = layoutManager.childCount
                val count = layoutManager.itemCount
                // load the next page when close to the end of the list
                if (hasMore && count - lastVisible <= 2 && count > childCount && count >= 4) {
                    requestRefunds(false)
                }
            }
        })

        swipe.setColorSchemeResources(R.color.wg_color_red)
        swipe.setOnRefreshListener {
            requestRefunds(true)
        }
    }

    private fun requestRefunds(initial: Boolean) {
        // Returns early while isLoading() or isRequesting() is true, so repeated onScrolled
        // callbacks or a refresh during paging do not each start a request.
        if (isLoading() || isRequesting()) {
            return
        }

        // An initial load shows both the refresh and loading indicators, while a paging load only
        // shows the more-loading indicator.
        if (initial) {
            startRefresh()
            showLoading()
        } else {
            showMoreLoading()
        }

        val params = LinkedHashMap<String, Int>()
        // The requested page comes from the shared counter, which advances only after a response
        // with a body, so a page that brought no body is asked for again next time.
        params["page"] = currentPage()

        val call = ApiClient2.instance().refundList(params)
        call.enqueue(object : ApiCallback<CommonList<RefundInfo>>(this) {
            override fun onResponse(
                call: Call<CommonList<RefundInfo>>?,
                response: Response<CommonList<RefundInfo>>?
            ) {
                val list = response?.body()
                if (list != null) {
                    appendRefunds(list)

                    // Incremented after appendRefunds, so appendRefunds still sees page 1 for the
                    // first response and replaces the adapter data instead of appending to it.
                    setCurrentPage(currentPage() + 1)
                }
            }

            // Clears the loading states that requestRefunds set up before the call.
            override fun onFinish() {
                hideLoading()
                finishLoading()
            }
        })
    }

    /**
     * Whenever the base class reports that loading has ended, this also stops the pull-to-refresh
     * spinner.
     */
    override fun onLoadEnd() {
        super.onLoadEnd()
        swipe.isRefreshing = false
    }

    /**
     * Flattens each RefundInfo into its orderReturnDetailList entries and skips orders without
     * details. For example, two orders with 2 and 0 details yield 2 rows.
     */
    private fun appendRefunds(result: CommonList<RefundInfo>) {
        val list = ArrayList<RefundSkuInfo>()
        result.list?.forEach {
            val details = it.orderReturnDetailList
            if (details != null) {
                list.addAll(details)
            }
        }

        if (currentPage() == 1) {
            adapter?.setData(list)
        } else {
            adapter?.addData(list)
        }

        // hasMore follows the number of orders, not rows, so a page whose orders all lack details
        // still leaves hasMore true.
        hasMore = !(result.list == null || result.list!!.isEmpty())
    }

}
