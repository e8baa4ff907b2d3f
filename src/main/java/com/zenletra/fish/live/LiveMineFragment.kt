/*
 * All loading goes through load. refresh resets page, hasMore and loading, then starts page 1, and
 * the scroll listener asks for later pages near the end of the grid. Each refresh bumps
 * generation, and every callback compares it with the value it captured, so a response to a
 * request made before the latest refresh is dropped. newInstance stores the status in the
 * arguments, and each request reads it back.
 */
package com.zenletra.fish.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.LiveApi
import com.zenletra.fish.LiveListAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseFragment
import com.zenletra.fish.http.entity.bean.LiveListInfo
import com.zenletra.fish.http.entity.bean.LiveStatus
import com.zenletra.fish.http.entity.resp.CommonList
import retrofit2.Call
import retrofit2.Response

/**
 * One tab of "my lives": the signed-in anchor's lives of one status, a page at a time, with pull
 * to refresh. A live now live opens broadcasting again, an ended one its replay, one not started
 * its reservation detail. With none, the empty view asks to apply (the activity handles its tap).
 */
class LiveMineFragment : BaseFragment(), View.OnClickListener {

    private var adapter: LiveListAdapter? = null
    private var swipe: SwipeRefreshLayout? = null
    private var empty: View? = null
    private var loading = false
    private var hasMore = true
    /**
     * Counts refreshes; a callback holding an older value is stale.
     */
    private var generation = 0

    /**
     * Without arguments the tab asks for lives in the LIVE status.
     */
    private val status get() = arguments?.getInt(KEY_STATUS) ?: LiveStatus.LIVE.status

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_live_mine, container, false)
        swipe = view.findViewById(R.id.live_mine_swipe)
        empty = view.findViewById(R.id.ll_nodata_show)
        (activity as? View.OnClickListener)?.let { empty?.setOnClickListener(it) }
        val recycler = view.findViewById<RecyclerView>(R.id.live_mine_recycler)
        val manager = GridLayoutManager(context, 2)
        adapter = LiveListAdapter().also {
            manager.spanSizeLookup = it.SpanLookup()
            it.setOnClickListener(this)
        }
        recycler.layoutManager = manager
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: with 10 items, a last visible position of 8 or more (10 - 2) loads the
                // next page, unless a load is running or the last page came back empty.
                if (hasMore && !loading && manager.findLastVisibleItemPosition() >= manager.itemCount - 2) load(false)
            }
        })
        swipe?.setOnRefreshListener { refresh() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh()
    }

    fun refresh() {
        // Bumping generation first makes any request still in flight ignore its result, and
        // clearing loading lets this refresh start in spite of it.
        generation++
        loading = false
        page = 1
        hasMore = true
        load(true)
    }

    private fun load(first: Boolean) {
        // Only one request at a time, apart from the restart that refresh allows.
        if (loading) return
        loading = true
        val params = mutableMapOf<String, Any>("liveStatus" to status, "page" to page)
        // Captured now and compared in both callbacks.
        val gen = generation
        LiveApi.create().myLives(params).enqueue(object : ApiCallback<CommonList<LiveListInfo>>(context) {
            override fun onSuccess(call: Call<CommonList<LiveListInfo>>?, response: Response<CommonList<LiveListInfo>>?) {
                if (gen != generation) return
                // A missing body or list changes neither the items nor page.
                val list = response?.body()?.list ?: return
                if (first) adapter?.setData(list) else adapter?.addData(list)
                // Only an empty page ends paging, so reaching the end costs one request that comes
                // back empty.
                hasMore = list.isNotEmpty()
                // page moves only after a page has arrived, so a failed page is requested again.
                page++
                if (first) empty?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFinish() {
                // A stale request must not clear loading or the spinner of the newer one.
                if (gen != generation) return
                loading = false
                swipe?.isRefreshing = false
            }
        })
    }

    override fun onClick(v: View?) {
        val live = v?.tag as? LiveListInfo ?: return
        val host = activity ?: return
        // Any status other than LIVE and RESERVE takes the replay branch.
        when (live.liveStatus) {
            // LivePushActivity.start runs when the host is not a LiveMineListActivity, or when
            // openLivePush evaluates to null.
            LiveStatus.LIVE.status -> (host as? LiveMineListActivity)?.openLivePush(live.liveId)
                    ?: LivePushActivity.start(host, live.liveId)
            LiveStatus.RESERVE.status -> LiveDetailActivity.start(host, live.liveId)
            else -> if (live.playbackUrl.isNullOrEmpty()) ToastHelper.show(host, "回放地址未生成")
                    else LiveReplayActivity.launch(host, live.liveId)
        }
    }

    companion object {
        private const val KEY_STATUS = "live_status"

        /**
         * Fragment arguments are restored when the fragment is re-created, so the tab keeps its
         * status.
         */
        fun newInstance(status: Int) = LiveMineFragment().apply {
            arguments = Bundle().apply { putInt(KEY_STATUS, status) }
        }
    }
}
