/*
 * Lists the products of one category in a two-column grid, with pull-to-refresh and load-more on
 * scroll. The category id arrives as an Intent extra, written by start and read back in onCreate
 * under the same UriRouter key. fetchPage blocks overlapping loads, records a refresh or next-page
 * request through the base class, then sends two requests: the product page for catId and
 * pageState, and the category recommendation. Product pages pass through renderList before
 * pageState is incremented, while the recommendation replaces the navigation title and is handed
 * to the adapter.
 */
package com.zenletra.fish.prod

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.ProductApi
import com.zenletra.fish.ProductGridAdapter
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.CategoryRecommendInfo
import com.zenletra.fish.http.entity.bean.ProductionInfo
import com.zenletra.fish.http.entity.resp.CategoryRecommendResp
import com.zenletra.fish.http.entity.resp.ProdListResp
import retrofit2.Call
import retrofit2.Response

class ProductionListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Never reassigned, so the navigation title set in initViews shows this value until
     * showRecommend overwrites the view text.
     */
    private var title = ""
    /**
     * Stays 0 when the launching Intent has no category extra, and that 0 is then sent as catId in
     * both requests.
     */
    private var catId: Long = 0
    private var adapter: ProductGridAdapter? = null

    private var hasMore: Boolean = true

    companion object {
        fun start(
            activity: Activity,
            catId: Long
        ) {
            val intent = Intent(activity, ProductionListActivity::class.java)
            intent.putExtra(UriRouter.getCategoryIdKey(), catId)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_production_list)

        catId = intent.getLongExtra(UriRouter.getCategoryIdKey(), 0)

        initViews()
        fetchPage(true)
    }

    /**
     * Calls the base implementation first, then hides the swipe spinner that the refresh listener
     * turned on.
     */
    override fun onRefresh() {
        super.onRefresh()

        val refresh = findViewById<SwipeRefreshLayout>(R.id.swipe)
        refresh.isRefreshing = false
    }

    /**
     * Only the back button and views tagged with a ProductionInfo react; any other click does
     * nothing.
     */
    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.tag is ProductionInfo) {
            val info = v.tag as ProductionInfo
            ProductionActivity.launcher.launch(this, info.productionId)
        }
    }

    private fun initViews() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))

        val title = findViewById<TextView>(R.id.navigation_title)
        title.text = this.title

        val back = findViewById<ImageView>(R.id.navigation_iv_left)
        back.setOnClickListener(this)

        adapter = ProductGridAdapter()
        adapter?.setClickListener(this)

        val recyclerView = findViewById<RecyclerView>(R.id.prod_recycler_view)
        recyclerView.adapter = adapter

        val layoutManager = GridLayoutManager(this, 2)
        // The adapter's lookup tells the two-span grid how many columns each position takes, so
        // positions can differ in width.
        layoutManager.spanSizeLookup = adapter!!.ProductSpanSizeLookup()
        findViewById<RecyclerView>(R.id.prod_recycler_view).layoutManager = layoutManager

        findViewById<RecyclerView>(R.id.prod_recycler_view).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val last = layoutManager.findLastVisibleItemPosition()
                val itemCount = layoutManager.itemCount
                // Triggers with 4 or fewer positions between last and itemCount, about two rows
                // of the 2-column grid. last must also be below itemCount, and at least 4 items
                // must be present.
                if (hasMore && itemCount - last <= 4) {
                    // With itemCount 20, a last position of 16 leaves 4 and starts a load, while a
                    // last position of 15 leaves 5 and does not.
                    if (itemCount > last && itemCount >= 4) {
                        fetchPage(isRefresh = false)
                    }
                }
            }

        })

        findViewById<SwipeRefreshLayout>(R.id.swipe).setColorSchemeResources(R.color.wg_color_black_main)
        findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Turns the spinner on explicitly; the onRefresh override is the code here that
                // turns it off again.
                findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true
                fetchPage(isRefresh = true)
            }

        })
    }

    private fun fetchPage(isRefresh: Boolean) {
        // 如果正在刷新或者下一页的请求正在加载，不会重新请求
        if (isRefreshPending() || isRetryPending()) {
            return
        }
        if (isRefresh) {
            requestRefresh()
        } else {
            requestRetry()
        }
        // The query map carries catId and the current pageState; the page number is read now,
        // before onSuccess increments it.
        val map = mutableMapOf<String, Any>()
        map["catId"] = catId
        map["page"] = pageState
        val call = ProductApi.service.queryProductsByCategory(
            map
        )
        call.enqueue(object : CommonCallback<ProdListResp>(this) {
            override fun onSuccess(call: Call<ProdListResp>?, response: Response<ProdListResp>?) {
                val result = response?.body()
                result?.let {
                    renderList(it)
                    pageState++
                }
            }

            override fun onFinished() {
                runPendingActions()
            }
        })
        // Sent on every fetch that passes the guard, next-page loads included, and it has no
        // onFinished, so it takes no part in runPendingActions.
        val call2 = ProductApi.service.queryCategoryRecommend(Pair("catId", catId))
        call2.enqueue(object : CommonCallback<CategoryRecommendResp>(this) {
            override fun onSuccess(
                call: Call<CategoryRecommendResp>?,
                response: Response<CategoryRecommendResp>?
            ) {
                // Only a non-null recommend in the body updates the title and the adapter;
                // otherwise the earlier title stays.
                response?.body()?.recommend?.let {
                    showRecommend(it)
                }
            }
        })
    }

    private fun showRecommend(info: CategoryRecommendInfo) {
        val title= findViewById<TextView>(R.id.navigation_title)
        title.text = info.title
        adapter?.setRecommendInfo(info)
    }

    private fun renderList(result: ProdListResp) {
        // A page number of 1 or lower replaces the grid contents; later pages are appended.
        if (pageState <= 1) {
            adapter?.setItems(result.list)
        } else {
            adapter?.addItems(result.list)
        }
        // More pages are assumed until a page arrives with a null or empty list, so loading stops
        // only after such a reply.
        hasMore = !result.list.isNullOrEmpty()
    }
}
