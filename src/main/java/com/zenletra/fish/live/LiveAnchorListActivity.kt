/*
 * Shows one anchor's live sessions in a two-column grid, fetched page by page from LiveApi.
 * onCreate reads the anchor id and name from the launch intent, builds the views and requests the
 * first page. After that, scrolling near the bottom asks for the next page, pulling down asks for
 * a refresh, and an OK result from the play screen also refreshes. Every request goes through
 * loadAnchors, which checks the base class loading and last-page state first. Each successful,
 * non-null page is passed to showAnchors before page is advanced.
 */
package com.zenletra.fish.live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.LikeCountFormatter
import com.zenletra.fish.LiveAnchorAdapter
import com.zenletra.fish.LiveApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.LiveListInfo
import com.zenletra.fish.http.entity.bean.LiveStatus
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.push.IntentKeys
import kotlinx.android.synthetic.main.activity_live_anchor_list.*
import java.util.LinkedHashMap
import retrofit2.Call
import retrofit2.Response

class LiveAnchorListActivity : BaseActivity(), View.OnClickListener {

    private var anchorId: Long = 0
    private var anchorName: String = ""
    private var adapter: LiveAnchorAdapter? = null
    /**
     * Sent when the play screen is launched and matched in onActivityResult, so only that screen's
     * OK result triggers a reload.
     */
    private val requestCode = BaseActivity.nextId()
    /**
     * Cleared once a page comes back empty. It only gates scroll-triggered loads, and only a later
     * non-empty page sets it again.
     */
    private var hasMore = true

    companion object {
        fun start(activity: Activity, anchorId: Long, anchorName: String) {
            val intent = Intent(activity, LiveAnchorListActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.anchorIdKey(), anchorId)
            intent.putExtra(IntentKeys.RouterKeys.anchorNameKey(), anchorName)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_anchor_list)
        anchorId = intent.getLongExtra(IntentKeys.RouterKeys.anchorIdKey(), 0L)
        // The name goes through LikeCountFormatter.format with 8 before it is used in the title.
        anchorName = LikeCountFormatter.format(intent.getStringExtra(IntentKeys.RouterKeys.anchorNameKey()), 8)
        initViews()
        loadAnchors(true)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
            return
        }

        // Item views carry their LiveListInfo as the view tag. An ended session opens the replay
        // screen only when a playback URL exists; otherwise a toast says it is not generated yet.
        // Any other status opens the player for a result.
        val tag = v?.tag
        if (tag is LiveListInfo) {
            if (tag.liveStatus == LiveStatus.END.status) {
                if (tag.playbackUrl.isNullOrEmpty()) {
                    ToastHelper.toast(this, "回放地址未生成")
                } else {
                    LiveReplayActivity.start(this, tag.liveId)
                }
            } else {
                LivePlayActivity.startForResult(this, tag.liveId, requestCode)
            }
        }
    }

    /**
     * Also stops the pull-down spinner that onRefresh turned on.
     */
    override fun stopRefresh() {
        super.stopRefresh()
        swipe.isRefreshing = false
    }

    private fun initViews() {
        setLightStatusBar(true)
        setupNavigation(navigation, navigation_rl)
        navigation_title.text = "${anchorName}的直播"
        navigation_iv_left.setOnClickListener(this)
        navigation_iv_line.alpha = 0f

        adapter = LiveAnchorAdapter()
        val mLayoutManager = GridLayoutManager(this, 2)
        adapter?.let {
            // The adapter's SpanLookup decides how many of the two columns each position takes.
            mLayoutManager.spanSizeLookup = it.SpanLookup()
            it.setOnItemClickListener(this)
        }
        live_recycler_view.layoutManager = mLayoutManager
        live_recycler_view.adapter = adapter
        live_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItem = mLayoutManager.findLastVisibleItemPosition()
                val visibleItemCount = mLayoutManager.childCount
                val totalItemCount = mLayoutManager.itemCount

                //接近列表底部时加载下一页
                if (hasMore && (totalItemCount - lastVisibleItem) <= 4 && totalItemCount > visibleItemCount && totalItemCount >= 4) {
                    loadAnchors(false)
                }
            }
        })
        swipe.setColorSchemeResources(R.color.wg_color_black_main)
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                swipe.isRefreshing = true //开启加载动画
                loadAnchors(true)
            }
        })
    }

    private fun loadAnchors(isRefresh: Boolean) {
        // Skips the request whenever isLoading() or isLastPage() is true. onScrolled can call this
        // many times while the list is near the bottom.
        if (isLoading() || isLastPage()) {
            return
        }

        if (isRefresh) {
            showRefreshing()
        } else {
            showLoadingMore()
        }

        val params = LinkedHashMap<String, Any>()
        params["anchorId"] = anchorId
        // The current page is sent as it is; it is advanced only after a successful response.
        params["page"] = page
        LiveApi.api().getLiveAnchors(params).enqueue(object : ApiCallback<CommonList<LiveListInfo>>(this) {
            override fun onFinish() {
                hideLoading()
            }

            override fun onSuccess(call: Call<CommonList<LiveListInfo>>?, response: Response<CommonList<LiveListInfo>>?) {
                // A null response, body or list leaves page unchanged, so the same page is
                // requested next time.
                response?.body()?.list?.let {
                    showAnchors(it)
                    page++
                }
            }
        })
    }

    private fun showAnchors(list: List<LiveListInfo>) {
        // The grid is replaced only when page is still 1 at this point, a choice made by page and
        // not by isRefresh. Later pages are appended.
        if (page == 1) {
            adapter?.setData(list)
        } else {
            adapter?.addData(list)
        }
        hasMore = !list.isNullOrEmpty()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            loadAnchors(true)
        }
    }

}
