/*
 * Shows a paged list of earnings for collected goods, loaded from ApiClient5.benefits and drawn by
 * CollectBenefitAdapter. The first page is requested in onCreate, later pages come from the scroll
 * listener, and pull-to-refresh goes through the same updateList path. The inherited currentPage
 * is sent with each request, decides in showResult whether rows replace or extend the list, and
 * advances only once a body arrives. A one-time info dialog is tracked in UserPrefs.
 */
package com.zenletra.fish.vip

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient5
import com.zenletra.fish.CollectBenefitAdapter
import com.zenletra.fish.R
import com.zenletra.fish.UserPrefs
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.CollectBenefitItem
import com.zenletra.fish.http.entity.resp.CollectBenefitResp
import kotlinx.android.synthetic.main.activity_collect_benefit.*
import retrofit2.Call
import retrofit2.Response

class CollectBenefitActivity : BaseActivity(), View.OnClickListener {
    private var adapter: CollectBenefitAdapter? = null
    /**
     * True only while the latest page returned at least one row; once false, scrolling stops
     * requesting more pages.
     */
    private var hasMore = false

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect_benefit)
        initViews()
        updateList(true)
    }

    override fun stopRefreshing() {
        super.stopRefreshing()
        swipe.isRefreshing = false
    }

    private fun updateList(fromRefresh: Boolean) {
        // Returns early while either inherited loading flag is set, so the many onScrolled calls
        // near the list end start one request at a time.
        if (isRefreshing() || isLoadingMore()) return
        if (fromRefresh) startRefresh() else startLoadMore()
        val params = HashMap<String, Any>()
        params["page"] = currentPage
        ApiClient5.getInstance().benefits(params).enqueue(object : ApiCallback<CollectBenefitResp>(this@CollectBenefitActivity) {
            public override fun onSuccess(call: Call<CollectBenefitResp>?, res: Response<CollectBenefitResp>?) {
                res?.body()?.let {
                    showResult(it)
                    // Incremented after showResult, so showResult still sees the page number that
                    // was just requested.
                    currentPage++
                }
            }

            public override fun onCompleted() {
                // Loading state is cleared here, not in onSuccess, so it does not depend on the
                // response carrying a body.
                finishLoading()
            }
        })
    }

    private fun showResult(resp: CollectBenefitResp) {
        val result = resp.list
        // A page number of 1 or lower replaces the adapter contents; any later page is appended
        // after the rows already shown.
        if (currentPage <= 1) adapter?.updateData(result) else adapter?.appendData(result)
        hasMore = !(result == null || result.isEmpty())
    }

    private fun initViews() {
        setNavigationBar(navigation, navigation_rl)
        navigation_iv_left.setOnClickListener(this)
        navigation_title.text = "收藏商品收益"
        navigation_iv_line.visibility = View.GONE
        navigation_iv_right.setOnClickListener(this)
        navigation_iv_right.setImageResource(R.drawable.ic_vip_info)

        navigation_iv_line.alpha = 1.0f
        adapter = CollectBenefitAdapter()
        adapter?.setOnClickListener(this)
        collect_recycler_view.adapter = adapter
        val manager = LinearLayoutManager(this)
        collect_recycler_view.layoutManager = manager

        collect_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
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
        // The flag is written right after the first display, so later launches skip the dialog;
        // the right navigation icon can still reopen it.
        if (!isTipShown()) {
            showTipDialog()
            UserPrefs.instance.setBoolean(UserPrefs.instance.KEY_COLLECT_TIP, true)
        }
    }

    override fun onClick(v: View) {
        if (v?.id == R.id.collect_btn) {
            // Expects the clicked button's tag to be a CollectBenefitItem; any other tag makes
            // this cast throw.
            val item = v.tag as CollectBenefitItem
            SoldOrderListActivity.start(this, item.itemId)
        } else if (v?.id == R.id.navigation_iv_left) {
            this.finish()
        } else if (v?.id == R.id.navigation_iv_right) {
            showTipDialog()
        }
    }

    private fun showTipDialog() {
        val dialog = WGDialog(this)
        dialog.setTitleText("收藏商品收益")
        dialog.setContent("当前统计仅限已收藏的商品，如需查看某商品的收益，请先收藏目标商品！")
        dialog.setConfirmButton("我知道了")
        dialog.showDialog()
    }

    private fun isTipShown(): Boolean {
        return UserPrefs.instance.getBoolean(UserPrefs.instance.KEY_COLLECT_TIP, false)
    }
}
