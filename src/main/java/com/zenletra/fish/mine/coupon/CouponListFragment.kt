/*
 * Shows the user's coupons for one query flag, loaded page by page from CouponApi into a
 * CouponAdapter list. The flag arrives through the fragment arguments set by newInstance and is
 * sent with the current page number on every request. A refresh request runs each time the view is
 * created and on pull-to-refresh, and scrolling near the end of the list requests the next page
 * until an empty page arrives. The page counter and the pending flags belong to BaseFragment,
 * which this class drives through requestLoad, requestRefresh and runPending. Tapping a coupon's
 * button opens the home page, a product or an H5 activity page, depending on couponType.
 */
package com.zenletra.fish.mine.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.CouponAdapter
import com.zenletra.fish.CouponApi
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseFragment
import com.zenletra.fish.home.H5Activity
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.http.entity.bean.CouponInfo
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.prod.ProductionActivity
import retrofit2.Call
import retrofit2.Response

class CouponListFragment : BaseFragment(), View.OnClickListener {
    private var adapter: CouponAdapter? = null
    private var rootView: View? = null
    private var initialized = false
    private var queryFlag = 1
    /**
     * Cleared when a page comes back empty, which stops scroll-triggered loading.
     */
    private var hasMore = true

    companion object {
        fun newInstance(queryFlag: Int): CouponListFragment {
            return CouponListFragment().apply {
                arguments = Bundle().apply {
                    putInt(UriRouter.typeKey, queryFlag)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept across view destruction and reused when the view is created
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_coupon_list, container, false)
        }
        (rootView?.parent as? ViewGroup)?.removeView(rootView)
        // The default of 1 applies only when arguments are null; a bundle without the key gives 0.
        queryFlag = arguments?.getInt(UriRouter.typeKey) ?: 1
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        fetchCoupons(true)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && !initialized) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        initialized = false
    }

    override fun onLoad() {
        super.onLoad()
        // Hides the pull-to-refresh spinner whenever the base class's onLoad hook runs.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.isRefreshing = false
    }

    override fun onClick(v: View?) {
        activity?.let {
            if (v?.id == R.id.item_tv_btn && v.tag is CouponInfo) {
                val couponInfo = v.tag as CouponInfo
                // Types other than 0, 1 and 2 do nothing. A type-1 coupon opens only its first
                // item id. A null or empty item list, or a null activityId, skips navigation.
                when (couponInfo.couponType) {
                    //0: 所有商品
                    0 -> {
                        HomeActivity.open(it, UriRouter.homePage)
                    }
                    //1: 部分商品
                    1 -> {
                        couponInfo.itemIds?.firstOrNull()?.let { itemId ->
                            ProductionActivity.launch(it, itemId)
                        }
                    }
                    //2: 特定活动
                    2 -> {
                        couponInfo.activityId?.let { activityId ->
                            H5Activity.open(it, H5Activity.activeUrl + activityId)
                        }
                    }
                }
            }
        }
    }

    private fun initViews() {
        adapter = CouponAdapter(CouponAdapter.CouponStatus.expiredStatus)
        adapter?.setClickListener(this)
        view?.findViewById<RecyclerView>(R.id.coupon_recycler_view)?.adapter = adapter
        val layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.coupon_recycler_view)?.layoutManager = layoutManager
        // Because the cached view can pass through initViews again, old scroll listeners are
        // cleared so that only one listener triggers page loads.
        view?.findViewById<RecyclerView>(R.id.coupon_recycler_view)?.clearOnScrollListeners()
        view?.findViewById<RecyclerView>(R.id.coupon_recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastPosition = layoutManager.findLastVisibleItemPosition()
                val visibleItemCount = layoutManager.itemCount
                // Loads the next page near the end of a list of at least 4 items. Example: with 10
                // items and last visible position 8, 10 - 8 = 2, which is at most 2, so the next
                // page is fetched.
                if (hasMore && (visibleItemCount - lastPosition <= 2)
                        && visibleItemCount > lastPosition && visibleItemCount >= 4) {
                    fetchCoupons(false)
                }
            }

        })

        view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.setColorSchemeResources(R.color.wg_color_black_main)
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.isRefreshing = true
                fetchCoupons(true)
            }

        })
        initialized = true
    }

    private fun fetchCoupons(refresh: Boolean) {
        // Returns without a call while a refresh or load is still pending, so requests do not
        // overlap.
        if (pendingRefresh || pendingLoad) return
        if (refresh) requestLoad() else requestRefresh()
        val params = mutableMapOf<String, Int>().apply {
            put("queryFlag", queryFlag)
            put("page", page)
        }
        CouponApi.service.queryCoupons(params).enqueue(object : CommonCallback<CommonList<CouponInfo>>(activity) {
            override fun onSuccess(call: Call<CommonList<CouponInfo>>?, response: Response<CommonList<CouponInfo>>?) {
                // A null body leaves the list and the page untouched. Otherwise page is bumped
                // after binding, so bindCoupons sees the page number that was requested.
                response?.body()?.let {
                    bindCoupons(it.list)
                    page++
                }
            }

            override fun onFinished() {
                // Hands control back to the base class through runPending once the callback
                // reports that the call has finished.
                runPending()
            }
        })
    }

    private fun bindCoupons(list: List<CouponInfo>?) {
        // Page 1 replaces the adapter contents and any later page appends. For example, the first
        // response fills the list and page becomes 2, so the next response is appended.
        if (page == 1) adapter?.replaceItems(list) else adapter?.appendItems(list)
        hasMore = !list.isNullOrEmpty()
    }
}
