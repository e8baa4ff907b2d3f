/*
 * Shows a paged, filterable list of comments for one product and lets the user report a comment.
 * The product id arrives as an Intent extra through start, and the four tabs set filterType to a
 * value from 0 to 3. Every load goes through requestComments, which sends itemId, type and the
 * page counter, then replaces or appends the adapter items. Pull-to-refresh and tab switches load
 * from the first page, while the scroll listener loads the next page near the end of the list. The
 * same isRefreshPending and isRetryPending check guards every load and every tab switch.
 */
package com.zenletra.fish.prod

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.common.widget.ToastUtils
import com.zenletra.common.widget.WGActionSheet
import com.zenletra.fish.CommentAdapter2
import com.zenletra.fish.CommentApi
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.CommentInfo
import com.zenletra.fish.http.entity.resp.CommentListResp
import com.zenletra.network.base.Empty

import kotlinx.android.synthetic.main.activity_comment_list.*

import retrofit2.Call
import retrofit2.Response

class CommentListActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in initViews and null until then, hence the safe calls.
     */
    private var commentAdapter: CommentAdapter2? = null
    /**
     * Product id read from the Intent, or 0 when the extra is missing.
     */
    private var itemId = 0L
    /**
     * Both the selected tab and the request type: 0 all, 1 good, 2 normal, 3 bad.
     */
    private var filterType = 0
    /**
     * Taken from the last response. It becomes false once a page comes back null or empty, which
     * stops scroll paging until a later response has items.
     */
    private var hasMore = true

    companion object FACTORY {

        fun start(activity: Activity, itemId: Long) {
            val intent = Intent(activity, CommentListActivity::class.java)
            intent.putExtra(UriRouter.getProdIdKey(), itemId)
            activity.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comment_list)

        itemId = intent.getLongExtra(UriRouter.getProdIdKey(), 0)

        initViews()

        // The first load uses filterType 0, matching the all tab that initViews preselects.
        requestComments(true)
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.navigation_iv_left) {
            finish()

        } else if (view?.id == R.id.comment_tv_all) {
            // While a load is pending the tap is ignored entirely, so the highlighted tab and
            // filterType stay matched to the list being loaded.
            if (isRefreshPending() || isRetryPending()) {
                return
            }
            filterType = 0
            updateTabs()
            requestComments(true)

        } else if (view?.id == R.id.comment_tv_good) {
            if (isRefreshPending() || isRetryPending()) {
                return
            }
            filterType = 1
            updateTabs()
            requestComments(true)

        } else if (view?.id == R.id.comment_tv_normal) {
            if (isRefreshPending() || isRetryPending()) {
                return
            }
            filterType = 2
            updateTabs()
            requestComments(true)

        } else if (view?.id == R.id.comment_tv_bad) {
            if (isRefreshPending() || isRetryPending()) {
                return
            }
            filterType = 3
            updateTabs()
            requestComments(true)

        } else if (view?.id == R.id.item_iv_more && view.tag is CommentInfo) {
            val comment = view.tag as CommentInfo

            val actionSheet = WGActionSheet(this@CommentListActivity)
            actionSheet.setButtons(arrayOf("举报"),
                    object : SwitchCallbacks.OnToggleListener {
                        // The sheet has a single button, so index is ignored and any toggle
                        // reports this comment.
                        override fun onToggle(index: Int, isOn: Boolean) {
                            sendReport(comment.commentId)
                        }
                    }, "", WGActionSheet.Type.Warning)
            actionSheet.show()
        }
    }

    /**
     * Runs the base handling first, then clears the spinner that the swipe listener switched on.
     */
    override fun onRefresh() {
        super.onRefresh()

        swipe.isRefreshing = false
    }

    private fun initViews() {
        adjustTitle(navigation, navigation_rl)

        navigation_title.text = "评价"
        navigation_iv_left.setOnClickListener(this)

        comment_tv_all.setOnClickListener(this)
        comment_tv_good.setOnClickListener(this)
        comment_tv_normal.setOnClickListener(this)
        comment_tv_bad.setOnClickListener(this)
        comment_tv_all.isSelected = true

        commentAdapter = CommentAdapter2()
        commentAdapter?.setClickListener(this)

        val linearLayoutManager = LinearLayoutManager(this@CommentListActivity)
        comment_recycler_view.layoutManager = linearLayoutManager
        comment_recycler_view.adapter = commentAdapter
        comment_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                val count = linearLayoutManager.itemCount
                // With 10 items and the last visible at position 8, 10 - 8 = 2 triggers loading
                // the next page; lists under 4 items never page.
                if (hasMore
                        && count - lastVisiblePosition <= 2   //已滑倒倒数第二
                        && count > lastVisiblePosition         //还没有显示可见
                        && count >= 4) {                        //列表至少4条

                    requestComments(false)
                }
            }
        })

        swipe.setColorSchemeResources(R.color.wg_color_black_main)
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Shows the spinner explicitly, then reloads from the first page with the current
                // filter.
                swipe.isRefreshing = true
                requestComments(true)
            }
        })
    }

    private fun updateTabs() {
        comment_tv_all.isSelected = false
        comment_tv_good.isSelected = false
        comment_tv_normal.isSelected = false
        comment_tv_bad.isSelected = false
        // All four tabs are cleared first so that only one stays selected. For example, filterType
        // 2 leaves only comment_tv_normal selected, and a value outside 0 to 3 leaves none
        // selected.
        when (filterType) {
            0 -> comment_tv_all.isSelected = true
            1 -> comment_tv_good.isSelected = true
            2 -> comment_tv_normal.isSelected = true
            3 -> comment_tv_bad.isSelected = true
        }
    }

    private fun requestComments(isRefresh: Boolean) {
        if (isRefreshPending() || isRetryPending()) {
            return
        }
        // Refresh and next-page loads start different pending states, through requestRefresh and
        // requestRetry. The guard above checks both of these states.
        if (isRefresh) {
            requestRefresh()
        } else {
            requestRetry()
        }

        val params = mutableMapOf<String, Any>()
        params["itemId"] = itemId
        params["type"] = filterType
        // pageState is sent unchanged and is only advanced after a non-null body, so an empty
        // response leaves the same page to be requested again.
        params["page"] = pageState

        CommentApi.service().queryComments(params)
                .enqueue(object : CommonCallback<CommentListResp>(this) {

                    override fun onSuccess(call: Call<CommentListResp>?, response: Response<CommentListResp>?) {
                        response?.body()?.let {
                            applyCommentList(it)
                            // Incremented after applyCommentList, so that method sees the number
                            // of the page it is applying.
                            pageState += 1
                        }
                    }

                    override fun onFinished() {
                        // Called from onFinished rather than onSuccess, so it does not depend on a
                        // non-null body.
                        runPendingActions()
                    }
                })
    }

    private fun sendReport(commentId: Long) {
        // Sends the id as a single commentId pair. The toast appears only when the response
        // carries a body.
        CommentApi.service().reportComment(Pair("commentId", commentId))
                .enqueue(object : CommonCallback<Empty>(this) {

                    override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                        response?.body()?.let {
                            ToastUtils.showText(this@CommentListActivity, "举报成功")
                        }
                    }
                })
    }

    private fun applyCommentList(resp: CommentListResp) {
        // When pageState is 1, as for the first page, the adapter contents are replaced. Any later
        // page is appended.
        if (pageState == 1) {
            commentAdapter?.replaceItems(resp.list)
        } else {
            commentAdapter?.appendItems(resp.list)
        }

        // A null or empty list means there are no more pages.
        hasMore = !resp.list.isNullOrEmpty()
    }

}
