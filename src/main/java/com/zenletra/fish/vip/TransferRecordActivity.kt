/*
 * Shows a paged list of withdrawal records fetched from MemberCenterApi.queryWithdrawalRecord in a
 * RecyclerView. onCreate builds the views and asks for the first page with refresh set, and after
 * that a scroll listener asks for further pages as the user nears the bottom. Each successful
 * response goes through applyRecords, which replaces or appends adapter items depending on
 * pageState, and then pageState goes up by one. The hasMore flag is written only by applyRecords
 * and read by the scroll listener, and it stops further requests once a page comes back empty.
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
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MemberCenterApi
import com.zenletra.fish.R
import com.zenletra.fish.WithdrawAdapter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.WithdrawInfo
import com.zenletra.fish.http.entity.resp.CommonList
import retrofit2.Call
import retrofit2.Response

class TransferRecordActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_record)
        initViews()
        requestPage(true)
    }

    private var adapter: WithdrawAdapter? = null

    /**
     * Starts true so the first scroll can load more, and becomes false after any page whose list
     * is null or empty; nothing in this class sets it back to true.
     */
    private var hasMore = true

    override fun onClick(view: View?) {
        if (view?.id == R.id.navigation_iv_left)
            finish()
    }

    private fun initViews() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "提现记录"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        adapter = WithdrawAdapter()
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.transfer_recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.transfer_recycler_view).adapter = adapter
        findViewById<RecyclerView>(R.id.transfer_recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val itemCount = layoutManager.itemCount
                // Load the next page once the list is scrolled near its end
                if (hasMore) {
                    // Example: with itemCount 10 and lastVisibleItemPosition 8, 10 - 8 = 2
                    // triggers a request. Lists with fewer than 4 items never request more.
                    if (itemCount - lastVisibleItemPosition <= 2 && itemCount > lastVisibleItemPosition) {
                        if (itemCount >= 4) {
                            requestPage(false)
                        }
                    }
                }
            }
        })
    }

    private fun requestPage(refresh: Boolean) {
        // Returns without a request while isRefreshPending or isRetryPending is true; onScrolled
        // can call this many times during one fling, and this check is what stops each of those
        // calls from enqueueing a request.
        if (isRefreshPending || isRetryPending) return
        if (refresh) requestRefresh() else requestRetry()
        MemberCenterApi.api().queryWithdrawalRecord(Pair("page", pageState)).enqueue(object : CommonCallback<CommonList<WithdrawInfo>>(this@TransferRecordActivity) {
            override fun onSuccess(call: Call<CommonList<WithdrawInfo>>?, response: Response<CommonList<WithdrawInfo>>?) {
                // A null body ends the callback without touching the list, hasMore or pageState,
                // so the next qualifying scroll asks for the same page again.
                val data = response?.body() ?: return
                // Must run before setPageState, because applyRecords reads pageState to choose
                // between replace and append: with pageState 1 the first page replaces the items,
                // and only afterwards does pageState become 2.
                applyRecords(data.list)
                setPageState(pageState + 1)
            }

            override fun onFinished() {
                runPendingActions()
            }
        })
    }

    private fun applyRecords(records: List<WithdrawInfo>?) {
        if (pageState == 1) {
            adapter?.replaceItems(records)
        } else {
            adapter?.appendItems(records)
        }
        // A null list counts as empty, so a response whose list is null sets hasMore to false just
        // as an empty page does.
        hasMore = records?.isNotEmpty() ?: false
    }

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, TransferRecordActivity::class.java))
        }
    }

}
