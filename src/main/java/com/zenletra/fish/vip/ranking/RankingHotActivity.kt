/*
 * Shows a list of top-selling ranking entries, either the current set or a paged history set,
 * chosen by a boolean intent extra read once in onCreate. onCreate sets up the navigation bar and
 * RecyclerView, then starts a first load. The scroll listener asks for more pages only while
 * hasMore is true, and only history mode ever changes hasMore. Every request goes through
 * requestData, which will not start while the base class reports a refresh or load-more in
 * progress. Its response goes to applyList, which replaces or appends adapter items based on the
 * base class's page counter. All clicks arrive in onClick, which dispatches on view id and on a
 * RankingItem stored in the view's tag.
 */
package com.zenletra.fish.vip.ranking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.DimenUtil
import com.zenletra.fish.R
import com.zenletra.fish.RankingHotAdapter as RankingAdapter
import com.zenletra.fish.RankingApi
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.RankingItem
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.http.entity.resp.RankingItemResp
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.share.ShareActivity
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.network.base.Empty

import retrofit2.Call
import retrofit2.Response

class RankingHotActivity : BaseActivity(), View.OnClickListener {

    private var adapter: RankingAdapter? = null
    /**
     * Fixed from the intent for the activity's lifetime; it selects the title, header visibility,
     * adapter mode and which endpoint requestData calls.
     */
    private var isHistory: Boolean = false
    /**
     * Starts false and is only set by applyList in history mode, so the non-history list never
     * loads further pages on scroll.
     */
    private var hasMore: Boolean = false
    /**
     * Request code handed to the share screen, taken once per instance from the base class.
     */
    private val shareRequestCode = BaseActivity.nextRequestCode()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking_hot)
        isHistory = intent.getBooleanExtra(IntentKeys.RouterKeys.historyKey(), false)
        initViews()
        requestData(true)
    }

    /**
     * Order matters: the detail and share buttons also carry a RankingItem tag, so their id checks
     * must come before the final branch, which opens the product page for any other view tagged
     * with an item.
     */
    override fun onClick(v: View) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.navigation_tv_right) {
            // Opens a new instance of this same screen in history mode; the button is only wired
            // up outside history mode.
            launch(this, true)
        } else if (v?.id == R.id.hot_header_info_tv_detail && v.tag is RankingItem) {
            RankingListActivity.launch(this, (v.tag as RankingItem).activityId, isHistory)
        } else if (v?.id == R.id.ranking_iv_share && v.tag is RankingItem) {
            shareItem(v.tag as RankingItem)
        } else if (v?.tag is RankingItem) {
            ProductionActivity.launch(this, (v.tag as RankingItem).itemId)
        }
    }

    private fun initViews() {
        setupNavigation(
            findViewById<LinearLayout>(R.id.navigation),
            findViewById<RelativeLayout>(R.id.navigation_rl)
        )
        findViewById<ImageView>(R.id.navigation_iv_left)
            .setOnClickListener(this)
        // Both overlay images start hidden and are only shown in history mode, where the header
        // image is removed instead.
        findViewById<ImageView>(R.id.navigation_iv_trans).alpha = 0f
        findViewById<ImageView>(R.id.navigation_iv_line).alpha = 0f
        if (isHistory) {
            findViewById<TextView>(R.id.navigation_title).text = "历史爆款"
            findViewById<ImageView>(R.id.navigation_iv_trans).alpha = 1f
            findViewById<ImageView>(R.id.navigation_iv_line).alpha = 1f
            findViewById<ImageView>(R.id.hot_iv_header)
                .visibility = View.GONE
            // With the header gone, the list is pushed down by a 56dp bar plus the status bar
            // height so its first row starts below the navigation bar.
            findViewById<RecyclerView>(R.id.hot_recycler_view).setPadding(0, DimenUtil.dp2px(56) + statusHeight, 0, 0)
        } else {
            // Outside history mode the header stays, navigation uses a white back icon and white
            // text, and the right-hand button that opens history is enabled.
            findViewById<ImageView>(R.id.navigation_iv_left)
                .setImageResource(R.drawable.ic_nav_back_white)
            findViewById<TextView>(R.id.navigation_tv_right)
                .setTextColor(ColorResolver.getColor(this, R.color.wg_color_text_white))
            findViewById<TextView>(R.id.navigation_tv_right).text = "历史爆款"
            findViewById<TextView>(R.id.navigation_tv_right).setOnClickListener(this)
        }
        // The adapter gets the mode flag and this activity as its click listener, so row clicks
        // arrive in onClick.
        adapter = RankingAdapter(isHistory).apply { setClickListener(this@RankingHotActivity) }
        findViewById<RecyclerView>(R.id.hot_recycler_view).adapter = adapter
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.hot_recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.hot_recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example with hasMore set: lastCompletePos 4 and lastPos 5
                // trigger a load, because 4 + 2 >= 5, 5 > 4 and 5 >= 4.
                val lastCompletePos = layoutManager.findLastVisibleItemPosition()
                val lastPos = layoutManager.itemCount
                // 滑动到接近底部时加载下一页
                if (hasMore
                    && lastCompletePos + 2 >= lastPos
                    && lastPos > lastCompletePos
                    && lastPos >= 4) {
                    requestData(false)
                }
            }
        })
    }

    private fun requestData(reload: Boolean) {
        // onScrolled fires many times near the bottom, so this guard drops repeat calls while a
        // load is running.
        if (isRefreshing() || isLoadingMore()) {
            return
        }
        // A reload puts the base class into its refresh state, otherwise its load-more state;
        // onFinish clears either one through finishLoading.
        if (reload) {
            startRefresh()
        } else {
            startLoadMore()
        }
        RankingApi.service.request().run {
            // History asks the paged endpoint for the base class's current page under the key
            // page; otherwise the full list is requested, passing Empty.
            if (isHistory) {
                rankingPage("page" to currentPage())
            } else {
                rankingAll(Empty)
            }
        }.enqueue(object : ApiCallback<CommonList<RankingItemResp>>(this) {
            override fun onSuccess(call: Call<CommonList<RankingItemResp>>?,
                                   response: Response<CommonList<RankingItemResp>>?) {
                response?.body()?.apply {
                    // applyList runs before the counter advances, so it sees the page that was
                    // just requested: after page 1 replaces the list, the counter becomes 2 and
                    // the next scroll load requests page 2 and appends it.
                    applyList(list)
                    setCurrentPage(currentPage() + 1)
                }
            }

            // Clears the loading state so requestData accepts the next call.
            override fun onFinish() {
                finishLoading()
            }
        })
    }

    private fun applyList(list: List<RankingItemResp>?) {
        // Page 1 replaces the adapter contents and any later page appends; a null list is passed
        // on to the adapter as is.
        if (currentPage() == 1) {
            adapter?.replaceItems(list)
        } else {
            adapter?.appendItems(list)
        }
        // An empty or null page ends paging in history mode; outside it hasMore stays false, so
        // the list comes only from the initial request.
        if (isHistory) {
            hasMore = !list.isNullOrEmpty()
        }
    }

    private fun shareItem(item: RankingItem?) {
        if (item == null) {
            return
        }
        item.run {
            // The share link is built from the item id, and the cover goes out in the two
            // ImageUrlBuilder sizes, along with the name twice, the id, the market price and this
            // activity's request code.
            val shareUrl = ShareActivity.buildItemUrl(false, itemId)
            ShareActivity.startShare(
                    this@RankingHotActivity,
                    name,
                    name,
                    shareUrl,
                    ImageUrlBuilder.build(cover, ImageUrlBuilder.sizeFirst()),
                    ImageUrlBuilder.build(cover, ImageUrlBuilder.sizeSecond()),
                    itemId,
                    marketPrice,
                    shareRequestCode)
        }
    }

    companion object {

        /**
         * history defaults to false, so callers that omit it open the current ranking.
         */
        fun launch(activity: Activity, history: Boolean = false) {
            val intent = Intent(activity, RankingHotActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.historyKey(), history)
            activity.startActivity(intent)
        }
    }
}
