/*
 * Shows the user's saved product collections as a paged vertical list, loading a first page when
 * created and further pages as scrolling nears the end. fetchPage is the single entry point for
 * loads: it returns early while a refresh or next-page request is pending, marks the request kind
 * through the base class, and asks for the page held in pageState. A successful reply passes
 * through renderList, which replaces or appends adapter items and recomputes hasMore, before
 * pageState is incremented. Row taps open the product, and taps on a row's delete icon remove it
 * on the server, then from the adapter.
 */
package com.zenletra.fish.prod

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.CollectionAdapter
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.ProductApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.ProdCollectionInfo
import com.zenletra.fish.http.entity.resp.CollectionListResp
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class ProductionCollectionActivity : BaseActivity(), View.OnClickListener {
    private var adapter: CollectionAdapter? = null

    /**
     * Set by renderList after each successful page; while it is false, the scroll listener starts
     * no further loads.
     */
    private var hasMore = true

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection)
        initViews()
        fetchPage(isRefresh = true)
    }

    /**
     * The branches run in this order because the delete icon also carries a ProdCollectionInfo
     * tag; if the generic tag branch came first, tapping delete would open the product instead of
     * removing it.
     */
    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.navigation_iv_left) {
            finish()
        } else if (v != null && v.id == R.id.item_iv_delete && v.tag is ProdCollectionInfo) {
            removeCollection(v.tag as ProdCollectionInfo)
        } else if (v?.tag is ProdCollectionInfo) {
            ProductionActivity.launcher.launch(this, (v?.tag as ProdCollectionInfo).itemId)
        }
    }

    private fun initViews() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))

        val title = findViewById<TextView>(R.id.navigation_title)
        title.text = "我的收藏"

        val back = findViewById<ImageView>(R.id.navigation_iv_left)
        back.setOnClickListener(this)

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.prod_recycler_view).layoutManager = layoutManager

        findViewById<RecyclerView>(R.id.prod_recycler_view).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val last = layoutManager.findLastVisibleItemPosition()
                val itemCount = layoutManager.itemCount
                // Loads the next page when itemCount minus last is 2 or less, last is below
                // itemCount, and at least 4 items are present. With 10 items, first at 8 and last
                // at 9, a load starts.
                if (hasMore && itemCount - last <= 2) {
                    if (itemCount > last && itemCount >= 4) {
                        fetchPage(isRefresh = false)
                    }
                }
            }

        })

        adapter = CollectionAdapter()
        adapter?.setClickListener(this)
        findViewById<RecyclerView>(R.id.prod_recycler_view).adapter = adapter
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
        // pageState is read when the call is built, so the page requested is the one renderList
        // sees before onSuccess increments it.
        val call = ProductApi.service.searchCollections(
            Pair("page", pageState)
        )
        call.enqueue(object : CommonCallback<CollectionListResp>(this) {
            override fun onSuccess(
                call: Call<CollectionListResp>?,
                response: Response<CollectionListResp>?
            ) {
                // A null body leaves both the list and pageState unchanged, so the next load asks
                // for the same page again.
                response?.body()?.let {
                    renderList(it)
                    pageState++
                }
            }

            override fun onFinished() {
                runPendingActions()
            }

        })
    }

    private fun renderList(result: CollectionListResp) {
        // Only a page number of 1 or lower replaces the items; any later page is appended to what
        // is already shown.
        if (pageState <= 1) {
            adapter?.replaceItems(result.list)
        } else {
            adapter?.appendItems(result.list)
        }
        // With page 2, itemsPerPage 10 and total 20, 20 >= 20 makes hasMore false; with page 1 the
        // product is 10, which is below 20, so more pages remain.
        hasMore = !(result.page * result.itemsPerPage >= result.total)
    }

    private fun removeCollection(collectionInfo: ProdCollectionInfo) {
        val call = ProductApi.service.deleteCollection(
            Pair("itemId", collectionInfo.itemId)
        )
        call.enqueue(object : CommonCallback<Empty>(this) {
            override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                // The row leaves the adapter only in onSuccess, so a delete that does not succeed
                // leaves it on screen.
                adapter?.removeCollection(collectionInfo)
            }
        })
    }
}
