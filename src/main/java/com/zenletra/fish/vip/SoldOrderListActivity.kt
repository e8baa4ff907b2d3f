/*
 * Shows the sales orders for one item, passed in by id, with today's and this month's revenue
 * totals above a paged list. updateList sends the inherited currentPage with the itemId, and
 * showResult fills the totals and then replaces or appends rows in SoldOrderAdapter. Pages
 * continue through the scroll listener while hasMore holds; pull-to-refresh and every return to
 * the screen through onRestart reload from the refresh path. A dismissible tip banner resizes the
 * header background and stays hidden once KEY_SOLD_TIP is stored.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient5
import com.zenletra.fish.DimenUtil
import com.zenletra.fish.R
import com.zenletra.fish.SoldOrderAdapter
import com.zenletra.fish.UserPrefs
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.SoldOrderResp
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.util.PriceFormatter
import kotlinx.android.synthetic.main.activity_sold_order_list.*
import retrofit2.Call
import retrofit2.Response

class SoldOrderListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read from the launching intent; stays 0 when the extra is absent and is then sent as 0 in
     * every request.
     */
    private var itemId: Long = 0
    private var adapter: SoldOrderAdapter? = null
    private var hasMore = false

    companion object {
        fun start(activity: Activity, itemId: Long) {
            val intent = Intent(activity, SoldOrderListActivity::class.java)
            intent.putExtra(IntentKeys.instance.ITEM_ID, itemId)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned ahead of super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        fullScreen = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sold_order_list)
        itemId = intent.getLongExtra(IntentKeys.instance.ITEM_ID, 0)
        initViews()
        updateList(true)
    }

    /**
     * Reloads whenever the activity comes back after being stopped, so orders placed meanwhile
     * appear without a manual pull.
     */
    override fun onRestart() {
        super.onRestart()
        updateList(true)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            this.finish()
        } else if (v?.id == R.id.sold_iv_tips_close) {
            hideTips()
            // Stored so the banner stays hidden on every later launch, not only for this screen
            // instance.
            UserPrefs.instance.setBoolean(UserPrefs.instance.KEY_SOLD_TIP, true)
        }
    }

    override fun stopRefreshing() {
        super.stopRefreshing()
        swipe.isRefreshing = false
    }

    private fun initViews() {
        setNavigationBar(navigation, navigation_rl)
        navigation_title.text = "销售订单明细"
        navigation_iv_left.setOnClickListener(this)
        navigation_iv_trans.alpha = 0f
        navigation_iv_line.alpha = 0f

        sold_iv_tips_close.setOnClickListener(this)
        // The saved flag picks the layout before the list is built, so the header height is
        // settled ahead of the first page.
        if (isTipShown()) {
            hideTips()
        } else {
            showTips()
        }
        adapter = SoldOrderAdapter()
        val manager = LinearLayoutManager(this)
        sold_recycler_view.layoutManager = manager
        sold_recycler_view.adapter = adapter
        adapter?.setOnClickListener(this)

        sold_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastPosition = manager.findLastVisibleItemPosition()
                val itemCount = manager.itemCount
                // load the next page when close to the end of the list
                if (hasMore && itemCount - lastPosition <= 2 && (itemCount > lastPosition) && itemCount >= 4) {
                    updateList(false)
                }
            }
        })
        swipe.setColorSchemeResources(R.color.wg_color_red)
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                swipe.isRefreshing = true
                updateList(true)
            }
        })
    }

    private fun updateList(fromRefresh: Boolean) {
        // Skips the call while a refresh or load-more is already marked, which also stops
        // onRestart from stacking a second request.
        if (isRefreshing() || isLoadingMore()) return
        if (fromRefresh) startRefresh() else startLoadMore()
        val params = HashMap<String, Any>()
        params["page"] = currentPage
        params["itemId"] = itemId
        ApiClient5.getInstance().soldOrderList(params).enqueue(object : ApiCallback<SoldOrderResp>(this@SoldOrderListActivity) {
            public override fun onSuccess(call: Call<SoldOrderResp>?, res: Response<SoldOrderResp>?) {
                if (res != null) {
                    res.body()?.let {
                        showResult(it)
                        currentPage++
                    }
                }
            }

            public override fun onCompleted() {
                finishLoading()
            }
        })
    }

    private fun showResult(resp: SoldOrderResp) {
        val result = resp.list
        val todayPrice = findViewById<TextView>(R.id.sold_tv_day_total)
        // revenue values are in cents
        todayPrice.text =  ""+PriceFormatter.getPriceFormat().format(resp.todayTotalRevenue / 100.0f)
        val monthPrice = findViewById<TextView>(R.id.sold_tv_month_total)
        // Totals are rewritten from every page response, including appended pages, not only the
        // first.
        monthPrice.text = ""+PriceFormatter.getPriceFormat().format(resp.monthTotalRevenue / 100.0f)
        // A page number of 1 or lower replaces the rows; any later page is appended below them.
        if (currentPage <= 1) adapter?.updateData(result) else adapter?.appendData(result)
        // An empty or null page clears hasMore, which halts scroll paging until a later response
        // brings rows again.
        hasMore = !(result == null || result.isEmpty())
    }

    private fun hideTips() {
        var tips = findViewById<TextView>(R.id.sold_tv_tips)
        tips.visibility = View.GONE
        var tipsClose = findViewById<ImageView>(R.id.sold_iv_tips_close)
        tipsClose.visibility = View.GONE
        var bg = findViewById<View>(R.id.sold_view_bg)
        // The background height switches between calcDimenV(237) when the banner is hidden and
        // calcDimenV(277) in showTips when it is visible.
        bg.layoutParams.height = DimenUtil.calcDimenV(237)
    }

    private fun showTips() {
        var tips = findViewById<TextView>(R.id.sold_tv_tips)
        tips.visibility = View.VISIBLE
        var tipsClose = findViewById<ImageView>(R.id.sold_iv_tips_close)
        tipsClose.visibility = View.VISIBLE
        var bg = findViewById<View>(R.id.sold_view_bg)
        bg.layoutParams.height = DimenUtil.calcDimenV(277)
    }

    private fun isTipShown(): Boolean {
        return UserPrefs.instance.getBoolean(UserPrefs.instance.KEY_SOLD_TIP, false)
    }
}
