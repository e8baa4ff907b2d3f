/*
 * Shows a paged ranking list of member accounts and loads more as the user scrolls near the end.
 * newInstance stores a rank type in the arguments, and onCreateView reads it into rankType.
 * requestRankings sends a fixed isMember value of 2 together with the current page. On success,
 * showRankings turns each account into a RankingInfo row with a running rank number and replaces
 * or appends rows depending on the page; page then advances. Requests are skipped while the base
 * fragment reports a pending load or refresh, and an empty page clears hasMore, which ends loading
 * on scroll.
 */
package com.zenletra.fish.vip.ranking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseFragment
import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.http.entity.bean.RankingInfo
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.HttpCallback
import com.zenletra.fish.MemberCenterApi as ApiClient
import com.zenletra.fish.Constants
import com.zenletra.fish.RankingAdapter
import retrofit2.Call
import retrofit2.Response

class RankingFragment : BaseFragment(), View.OnClickListener {

    companion object {
        fun newInstance(rankType: Int): RankingFragment {
            val fragment = RankingFragment()
            val bundle = Bundle()
            bundle.putInt(Constants.typeKey, rankType)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Inflated once and reused whenever the fragment's view is created again.
     */
    private var rootView: View? = null
    private var adapter: RankingAdapter? = null
    private var isLoaded: Boolean = false
    /**
     * Replaced in onCreateView. It becomes 0 when there are no arguments, and also when the key is
     * missing, because getInt returns 0.
     */
    private var rankType: Int = 2
    /**
     * Set by showRankings from the raw account list; once false, scrolling no longer requests
     * pages.
     */
    private var hasMore: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ranking_list, container, false)
        }
        // The cached view may still sit in an earlier container, and a view with a parent cannot
        // be attached again, so it is removed first.
        val parent = rootView?.parent as? ViewGroup
        parent?.removeView(rootView)
        rankType = arguments?.getInt(Constants.typeKey) ?: 0

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        requestRankings(true)
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isLoaded) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
    }


    override fun onClick(v: View?) {
        activity ?: return
    }

    private fun setupViews() {
        // A new adapter is made on every setup, and its clicks are routed to this fragment's
        // onClick.
        this.adapter = RankingAdapter()
        this.adapter?.setClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.ranking_recycler_view).adapter = this.adapter

        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.ranking_recycler_view).layoutManager = layoutManager
        // Clearing first leaves exactly one scroll listener even when the view is set up again.
        requireView().findViewById<RecyclerView>(R.id.ranking_recycler_view).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.ranking_recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // visibleItemCount holds the last visible position. For example, with 20 rows,
                // showing position 18 meets 18 >= 18 and requests the next page, provided hasMore
                // is set and there are at least 4 rows.
                val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                val visibleItemCount = layoutManager.findLastVisibleItemPosition()
                val totalItemCount = layoutManager.itemCount
                // Load the next page once the list is scrolled near its end
                if (visibleItemCount >= totalItemCount - 2 && totalItemCount > pastVisibleItems && hasMore && totalItemCount >= 4) {
                    requestRankings(false)
                }
            }
        })
        isLoaded = true
    }


    private fun requestRankings(isRefresh: Boolean) {
        // Drops the call while a load or refresh is still outstanding.
        if (pendingLoad || pendingRefresh) return
        if (isRefresh) requestLoad() else requestRefresh()

        // Values are mixed, hence Any. isMember is always 2 here, and page comes from the base
        // fragment.
        val params = linkedMapOf<String, Any>()
        params["isMember"] = 2
        params["page"] = page
        ApiClient.holder.service().searchMemberStar(params)
                .enqueue(object : HttpCallback<CommonList<AccountInfo>>(activity) {
                    override fun onSuccess(call: Call<CommonList<AccountInfo>>?, response: Response<CommonList<AccountInfo>>?) {
                        // A missing body leaves page as it was, so the same page is requested
                        // again.
                        val body = response?.body() ?: return
                        showRankings(body.list)
                        // page advances after showRankings, so the offset and the
                        // replace-or-append choice both see the page these rows came from.
                        page++
                    }

                    override fun onFinished() {
                        runPending()
                    }
                })
    }

    private fun showRankings(accounts: List<AccountInfo>?) {
        val rankings = mutableListOf<RankingInfo>()
        // Each account becomes a RankingInfo. userId fills all three id fields. ranking is the
        // 1-based position within the whole list, continuing after the rows already shown.
        val offset = if (page == 1) 0 else adapter?.items?.size ?: 0
        // For example, with 20 rows shown and page 2 returning three accounts, offset is 20 and
        // the ranks are 21, 22 and 23. On page 1 the offset is 0 and ranks start at 1.
        accounts?.forEachIndexed { index, accountInfo ->
            rankings.add(RankingInfo(
                    groupMemberId = accountInfo.userId,
                    userId = accountInfo.userId,
                    nickName = accountInfo.nickName,
                    avatar = accountInfo.avatar,
                    ranking = offset + index + 1,
                    isMember = 1,
                    providerName = "",
                    memberId = accountInfo.userId,
                    0
            ))
        }
        // Page 1 replaces the current rows; later pages extend them.
        if (page == 1) {
            adapter?.replaceItems(rankings)
        } else {
            adapter?.appendItems(rankings)
        }
        // Based on the accounts rather than the built rows, so a null or empty response ends
        // loading on scroll.
        hasMore = !accounts.isNullOrEmpty()
    }
}
