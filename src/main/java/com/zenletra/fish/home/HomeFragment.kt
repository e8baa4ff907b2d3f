/*
 * One ProductAdapter holds both the banners and the products. refresh sends the banner request and
 * asks loadProducts for page 1, and the scroll listener asks for page + 1 through loadMore. The
 * loadProducts callback replaces the list for page 1 and appends later pages. page, hasMore and
 * loadingMore are the paging state the listener and callbacks share. bannerTick reposts itself on
 * the main looper between onResume and onPause.
 */
package com.zenletra.fish.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.HomeApi
import com.zenletra.fish.ProductAdapter
import com.zenletra.fish.ProductApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseFragment
import com.zenletra.fish.http.entity.bean.ProductionInfo
import com.zenletra.fish.http.entity.resp.HomeBannerResp
import com.zenletra.fish.http.entity.resp.ProdListResp
import com.zenletra.fish.prod.ProductionActivity
import retrofit2.Call
import retrofit2.Response

/**
 * 首页: the banner carousel (turned every few seconds, a tap follows the banner's link through
 * UriRouter) above a two-column grid of the whole catalogue, paged as it scrolls; pull to refresh
 * loads both again. A product tap opens its detail page.
 */
class HomeFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /** Time between two automatic banner pages. */
        private const val bannerInterval = 4000L
        /** The banners of the home page are those of no category. */
        private const val homeCategoryId = 0L
        /** The product list of no category is the whole catalogue. */
        private const val allCategories = 0L

        fun create(): HomeFragment {
            return HomeFragment()
        }
    }

    private var rootView: View? = null
    private var adapter: ProductAdapter? = null
    /**
     * Set from every product response; false stops the scroll listener from asking for more.
     */
    private var hasMore = true
    private var loadingMore = false
    private val bannerHandler = Handler(Looper.getMainLooper())
    /**
     * Each run posts itself again, so one post keeps the carousel turning until removeCallbacks
     * stops it.
     */
    private val bannerTick = object : Runnable {
        override fun run() {
            adapter?.refreshBanner()
            bannerHandler.postDelayed(this, bannerInterval)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated once and reused, like the other tabs.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false)
        }
        (rootView?.parent as? ViewGroup)?.removeView(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // adapter is null only the first time, so coming back to the reused view keeps its list
        // without loading again.
        if (adapter == null) {
            initViews(view)
            refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // Removing first keeps a single tick chain; otherwise each resume would add another chain
        // and the banner would turn faster.
        bannerHandler.removeCallbacks(bannerTick)
        bannerHandler.postDelayed(bannerTick, bannerInterval)
    }

    override fun onPause() {
        super.onPause()
        bannerHandler.removeCallbacks(bannerTick)
    }

    override fun onClick(v: View?) {
        // Only views tagged with a ProductionInfo open a product; other clicks are ignored.
        val info = v?.tag as? ProductionInfo ?: return
        val activity = activity ?: return
        ProductionActivity.launch(activity, info.productionId)
    }

    /** Ends the first-page load: the pull spinner goes off. */
    override fun onLoad() {
        rootView?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.isRefreshing = false
    }

    private fun initViews(view: View) {
        adjustTitle(view.findViewById(R.id.navigation), view.findViewById(R.id.navigation_rl))

        val adapter = ProductAdapter()
        // Nothing follows the banner page changes on this page.
        adapter.onBannerChange = { _, _ -> }
        adapter.setItemClickListener(this)
        this.adapter = adapter

        val recyclerView = view.findViewById<RecyclerView>(R.id.home_recycler_view)
        val layoutManager = GridLayoutManager(activity, 2)
        layoutManager.spanSizeLookup = adapter.ProductSpanSizeLookup()
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val itemCount = layoutManager.itemCount
                // Two rows before the end the next page is asked for.
                if (hasMore && itemCount >= 4 && itemCount - layoutManager.findLastVisibleItemPosition() <= 4) {
                    // Example: with 20 items and the last visible at position 16, 20 - 16 = 4
                    // triggers loadMore; loadMore's own guard stops repeats while a page is in
                    // flight.
                    loadMore()
                }
            }
        })

        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipe.setColorSchemeResources(R.color.wg_color_black_main)
        swipe.setOnRefreshListener {
            // Keeps the spinner on for the refresh the gesture started; onLoad turns it off.
            swipe.isRefreshing = true
            refresh()
        }
    }

    /** Banners and the first product page. */
    private fun refresh() {
        // Returns at once while pendingLoad is set, so a second refresh does not overlap the
        // first; requestLoad comes before the requests are sent.
        if (pendingLoad) return
        requestLoad()
        HomeApi.get().queryBanners(mapOf("categoryId" to homeCategoryId))
                .enqueue(object : CommonCallback<HomeBannerResp>(activity) {
                    override fun onSuccess(call: Call<HomeBannerResp>?, response: Response<HomeBannerResp>?) {
                        // A null body leaves the current banners in place.
                        response?.body()?.let { adapter?.setBanners(it.list) }
                    }
                })
        loadProducts(1)
    }

    private fun loadMore() {
        // One next-page load at a time, and none while the first page is pending.
        if (pendingLoad || loadingMore) return
        loadingMore = true
        // page is the last page loaded, so the next page is page + 1.
        loadProducts(page + 1)
    }

    private fun loadProducts(next: Int) {
        ProductApi.service.queryProductsByCategory(mapOf("catId" to allCategories, "page" to next))
                .enqueue(object : CommonCallback<ProdListResp>(activity) {
                    override fun onSuccess(call: Call<ProdListResp>?, response: Response<ProdListResp>?) {
                        val result = response?.body() ?: return
                        // Page 1 replaces the list; later pages append to it.
                        if (next == 1) adapter?.setProductions(result.list) else adapter?.addProductions(result.list)
                        // page moves only on a response with a body, so a failed page is asked for
                        // again on the next scroll.
                        page = next
                        // Example: page 2 with 20 per page and a total of 45 gives 40 < 45, so
                        // there is more; page 3 gives 60, so paging stops.
                        hasMore = result.page * result.itemsPerPage < result.total
                    }

                    override fun onFinished() {
                        // Page 1 ends through runPending, paired with requestLoad in refresh;
                        // later pages clear loadingMore so that loadMore can run again.
                        if (next == 1) runPending() else loadingMore = false
                    }
                })
    }
}
