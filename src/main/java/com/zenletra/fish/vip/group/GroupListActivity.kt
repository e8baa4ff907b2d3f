/*
 * Lists group-buy items page by page, loading either the general list or the user's own list
 * depending on a flag read from the launch intent. requestGroups sends the inherited page counter,
 * and updateList then replaces or appends the adapter's data and records whether more pages
 * remain. A scroll listener calls requestGroups again when the list nears its end. Tapping an
 * item's submit button joins that group buy and, on success, opens the share screen for it. The
 * refresh and load-more guards, the page counter and hasMore are shared by the initial load and
 * every scroll-triggered load.
 */
package com.zenletra.fish.vip.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient3
import com.zenletra.fish.GroupListAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.GroupItem
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.share.ShareActivity
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.network.base.Empty

import kotlinx.android.synthetic.main.activity_group_list.*

import retrofit2.Call
import retrofit2.Response

class GroupListActivity : BaseActivity(), View.OnClickListener {

    private var adapter: GroupListAdapter? = null
    private var loading = false
    /**
     * The code is fetched once per instance and passed to ShareActivity.startShare as the request
     * code.
     */
    private val shareRequestCode = BaseActivity.MessageIds.nextRequestCode()
    /**
     * This is recomputed after each successful page, and once a page comes back empty or null,
     * scrolling no longer asks for more.
     */
    private var hasMore = true
    private var fromMine = false

    companion object GroupListLauncher {

        fun launch(context: Activity, fromMine: Boolean = false) {
            val intent = Intent(context, GroupListActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.mineOnlyKey(), fromMine)
            context.startActivity(intent)
        }
    }

    override fun onClick(v: View) {
        when {
            v?.id == R.id.navigation_iv_left -> finish()
            v?.id == R.id.navigation_title -> scrollToTop()
            // This opens another instance of this screen in mine-only mode on top of the current
            // one.
            v?.id == R.id.navigation_tv_right -> launch(this, true)
            v?.id == R.id.group_tv_share -> {
            }
            // This branch must come before the general GroupItem branch, because when takes the
            // first match and the submit button also carries a GroupItem tag.
            v?.id == R.id.item_submit && v.tag is GroupItem -> submitGroupBuy(v.tag as GroupItem)
            v?.tag is GroupItem -> {
                // In mine-only mode, tapping an item does nothing.
                if (!fromMine) {
                    ProductionActivity.launch(this, (v.tag as GroupItem).itemId)
                }
            }
        }
    }

    private fun scrollToTop() {
        group_recycler_view.smoothScrollToPosition(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list)
        fromMine = intent.getBooleanExtra(IntentKeys.RouterKeys.mineOnlyKey(), false)
        setupViews()
        requestGroups(true)
    }

    private fun setupViews() {
        initNavigation(navigation, navigation_rl)
        navigation_iv_left.setOnClickListener(this)
        navigation_title.setOnClickListener(this)
        if (fromMine) {
            navigation_title.text = "我的团购"
            // In mine-only mode, the right navigation text gets no listener and the share view is
            // hidden.
            group_tv_share.visibility = View.GONE
        } else {
            navigation_title.text = "团购精选"
            navigation_tv_right.text = "我的团购"
            navigation_tv_right.setOnClickListener(this)
            group_tv_share.visibility = View.VISIBLE
            group_tv_share.setOnClickListener(this)
        }
        adapter = GroupListAdapter(fromMine)
        adapter?.setListener(this)
        group_recycler_view.adapter = adapter
        val lm = LinearLayoutManager(this)
        group_recycler_view.layoutManager = lm
        group_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItem = lm.findLastVisibleItemPosition()
                // With 20 items, a load starts once the last visible position reaches 18; lists
                // under 4 items never request more.
                val totalItemCount = lm.itemCount
                // Load the next page once the list is scrolled near its end
                if (hasMore && totalItemCount - lastVisibleItem <= 2 && totalItemCount > lastVisibleItem && totalItemCount >= 4) {
                    requestGroups(false)
                }
            }
        })
    }

    private fun requestGroups(reset: Boolean) {
        // Scroll events arrive many times in a row, so this guard keeps a second request from
        // starting while one is still running.
        if (isRefreshing() || isLoadingMore()) return
        if (reset) {
            startRefresh()
        } else {
            startLoadMore()
        }
        val call = if (fromMine) {
            ApiClient3.instance.myGroupList(Pair("page", currentPage()))
        } else {
            ApiClient3.instance.groupList(Pair("page", currentPage()))
        }
        call.enqueue(object : ApiCallback<CommonList<GroupItem>>(this) {
            override fun onSuccess(call: Call<CommonList<GroupItem>>, response: Response<CommonList<GroupItem>>?) {
                val list = response?.body()
                // The page counter advances only after a body arrives, so a failed or bodiless
                // response leaves the same page to be requested next time.
                if (list != null) {
                    updateList(list.list)
                    updatePage(currentPage() + 1)
                }
            }

            override fun onComplete() {
                finishLoading()
            }
        })
    }

    private fun submitGroupBuy(b: GroupItem) {
        // This blocks repeated taps from sending a second join while one is pending, and the flag
        // is cleared in onComplete.
        if (loading) return
        loading = true
        ApiClient3.instance.joinGroupBuy(Pair("groupBuyActivityId", b.groupBuyActivityId)).enqueue(object : ApiCallback<Empty>(this) {
            override fun onSuccess(call: Call<Empty>, response: Response<Empty>?) {
                if (response != null && response.body() != null) {
                    shareItem(b)
                }
            }

            override fun onComplete() {
                super.onComplete()
                loading = false
            }
        })
    }

    private fun updateList(list: List<GroupItem>?) {
        // This check runs before onSuccess advances the counter, so currentPage() is still the
        // page just fetched: page 1 replaces the data and later pages append to it.
        if (currentPage() == 1) {
            adapter?.setData(list)
        } else {
            adapter?.addData(list)
        }
        hasMore = list != null && !list.isEmpty()
    }

    private fun shareItem(item: GroupItem?) {
        if (item != null) {
            // The first picture is the share image; a null or empty picture list gives an empty url.
            val imageUrl = item.picUrls?.let { it.firstOrNull() } ?: ""
            // The same first picture is styled twice, once as a thumbnail and once as a large
            // image, and the item name is passed for both of the first two text arguments.
            val url = ShareActivity.buildItemUrl(false, item.itemId)
            ShareActivity.startShare(this, item.name, item.name, url, ImageUrlBuilder.applyStyle(imageUrl, ImageUrlBuilder.thumbStyle()), ImageUrlBuilder.applyStyle(imageUrl, ImageUrlBuilder.largeStyle()), item.itemId, item.marketPrice, shareRequestCode)
        }
    }
}
