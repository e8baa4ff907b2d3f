/*
 * Lists one type of message in pages. onCreate reads the type and fetches the first page, and the
 * swipe refresh and the scroll listener ask for further fetches. fetchMessages goes through the
 * base class's pending-request checks and sends the current page. bindMessages replaces or appends
 * the items, moves the page on, and sends the unread ids to the server. The fields hasMore and
 * page are shared between the scroll listener and the replies.
 */
package com.zenletra.fish.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MessageApi
import com.zenletra.fish.MsgAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.MsgBody
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

/**
 * The messages of one type, newest first, a page at a time (pull to refresh, scroll for more).
 * Unread messages shown are marked read.
 */
class MsgTypeActivity : BaseActivity(), View.OnClickListener {

    companion object {
        private const val KEY_MSG_TYPE = "msgType"

        fun start(activity: Activity, msgType: String) {
            activity.startActivity(Intent(activity, MsgTypeActivity::class.java).putExtra(KEY_MSG_TYPE, msgType))
        }
    }

    /**
     * Kept when the intent has no type extra.
     */
    private var msgType = MsgType.SYSTEM.type
    private val adapter = MsgAdapter()
    /**
     * Becomes false after an empty page, which stops scroll loading; a pull to refresh is not
     * gated by it.
     */
    private var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_type)
        msgType = intent.getStringExtra(KEY_MSG_TYPE) ?: msgType
        initViews()
        fetchMessages(true)
    }

    override fun onRefresh() {
        super.onRefresh()
        // Only turns the spinner off; the new request is started by the listener set in initViews.
        findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        }
    }

    private fun initViews() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = MsgType.fromType(msgType).title
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)

        val layoutManager = LinearLayoutManager(this)
        val recyclerView = findViewById<RecyclerView>(R.id.msg_type_recycler_view)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs on every scroll step once the last visible row is within two of the end.
                // For example, with 20 items, position 18 gives 18 >= 18 and a fetch. Repeated
                // calls are stopped by the pending checks in fetchMessages.
                if (hasMore && layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 2) {
                    fetchMessages(false)
                }
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.swipe).setColorSchemeResources(R.color.wg_color_black_main)
        findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener { fetchMessages(true) }
    }

    private fun fetchMessages(refresh: Boolean) {
        // While either check reports a request, the call does nothing. Otherwise a refresh or a
        // retry is marked before sending, and onFinished runs what is pending.
        if (isRefreshPending() || isRetryPending()) return
        if (refresh) requestRefresh() else requestRetry()
        // The page is sent as it stands now; bindMessages advances it only after a non-empty
        // reply.
        val params = mapOf<String, Any>("msgType" to msgType, "page" to page)
        MessageApi.api().queryMessages(params).enqueue(object : CommonCallback<CommonList<MsgBody>>(this) {
            override fun onSuccess(call: Call<CommonList<MsgBody>>?, response: Response<CommonList<MsgBody>>?) {
                response?.body()?.let { bindMessages(it.list) }
            }

            override fun onFinished() {
                runPendingActions()
            }
        })
    }

    private fun bindMessages(list: List<MsgBody>?) {
        // Page 1 replaces the list and any later page appends to it.
        if (page == 1) adapter.replaceItems(list) else adapter.appendItems(list)
        // A null or empty list ends paging without moving the page, so the same page number is
        // asked for next time.
        hasMore = !list.isNullOrEmpty()
        if (hasMore) page++
        val unread = list.orEmpty().filter { it.readStatus == 0 }.map { it.id }
        if (unread.isNotEmpty()) {
            MessageApi.api().markMessagesRead("ids" to unread).enqueue(object : CommonCallback<Empty>(this) {
                override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                    // The local items are marked read only after the server accepts, and every
                    // item of the page is set to 1.
                    list.orEmpty().forEach { it.readStatus = 1 }
                }
            })
        }
    }
}
