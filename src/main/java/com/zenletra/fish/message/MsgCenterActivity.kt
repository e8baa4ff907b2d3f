/*
 * Shows one row per MsgType and fills each row with the latest message and count from the server.
 * initViews builds the rows with zero counts and wires up the adapter and pull-to-refresh.
 * fetchMessages runs on every onStart and on each pull, and mergeMessages copies matching server
 * entries onto the existing rows before telling the adapter to refresh. Tapping a row opens
 * MsgTypeActivity for that row's type, and the back icon finishes the screen.
 */
package com.zenletra.fish.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MessageApi
import com.zenletra.fish.MsgMainAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.MsgBody
import com.zenletra.fish.http.entity.bean.MsgCount
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.http.entity.resp.MsgMainResp
import com.zenletra.network.base.Empty

import retrofit2.Call
import retrofit2.Response

class MsgCenterActivity : BaseActivity(), View.OnClickListener{

    companion object {
        /**
         * Launches the screen with a plain intent and no extras.
         */
        fun start(activity : Activity) {
            activity.startActivity(Intent(activity, MsgCenterActivity::class.java))
        }
    }

    /**
     * Filled once in initViews in MsgType declaration order and handed to the adapter; later
     * merges change these entries in place and never add or remove rows.
     */
    private val msgList = ArrayList<MsgMainResp>()
    private var adapter : MsgMainAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_center)
        initViews()
    }

    /**
     * Fetching here, not in onCreate, reloads the counts each time the screen becomes visible
     * again, for example after returning from a MsgTypeActivity.
     */
    override fun onStart() {
        super.onStart()
        fetchMessages(true)
    }

    override fun onRefresh() {
        super.onRefresh()
        // Only clears the swipe spinner.
        findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    private fun initViews(){
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "消息中心"

        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)

        // Builds a row for every type up front, so all types show with a zero count before any
        // response arrives.
        for (item in MsgType.values()) {
            val msgBody = MsgBody(item.type, item.title)
            val msgCount = MsgCount(item.type, 0)
            msgList.add(MsgMainResp(msgBody, msgCount))
        }
        adapter = MsgMainAdapter(msgList)
        // The activity handles row clicks as well as the back icon, and onClick tells them apart
        // by view id.
        adapter?.setClickListener(this)

        findViewById<RecyclerView>(R.id.msg_center_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.msg_center_recycler_view).adapter = adapter

        findViewById<SwipeRefreshLayout>(R.id.swipe).setColorSchemeResources(R.color.wg_color_black_main)
        findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                fetchMessages(true)
            }
        })
    }

    private fun fetchMessages(refresh: Boolean) {
        // Returns without sending a request while either base-class check is true.
        if (isRefreshPending() || isRetryPending()) return

        if (refresh) {
            requestRefresh()
        }
        else {
            requestRetry()
        }
        MessageApi.api().queryMessageSummary(Empty).enqueue(object : CommonCallback<CommonList<MsgMainResp>>(this@MsgCenterActivity) {
            override fun onSuccess(call: Call<CommonList<MsgMainResp>>?, response: Response<CommonList<MsgMainResp>>?) {
                // A null response or body leaves every row as it was.
                response?.body()?.let {
                    mergeMessages(it)
                }
            }
            override fun onFinished() {
                runPendingActions()
            }
        })
    }

    // Copies server data onto the fixed list of message types; types missing from the response get a zero count.
    private fun mergeMessages(result: CommonList<MsgMainResp>) {
        // A null list changes nothing, and the adapter is not refreshed.
        result.list?.let {
            for (mainResp in msgList) {
                // Matches on msgType with TextUtils.equals, which treats two nulls as equal; if
                // the server sends a type twice, the first entry wins. Example: a response with
                // only "order" and "system" updates those two rows, and the "member" row goes to
                // the else branch.
                val target = it.firstOrNull {temp -> TextUtils.equals(mainResp.messageDO?.msgType, temp.messageDO?.msgType) }
                if (target != null) {
                    mainResp.messageDO = target.messageDO
                    mainResp.messageCountVO = target.messageCountVO
                }
                else {
                    // Clears a count left from an earlier fetch when the server no longer reports
                    // this type; a null messageCountVO is skipped.
                    mainResp.messageCountVO?.msgCount = 0
                }
            }
            adapter?.refresh()
        }
    }


    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.navigation_iv_left -> finish()
            // Row views are expected to carry their MsgMainResp as the view tag.
            R.id.item_root_msg_center -> onItemClick(v)
        }
    }

    private fun onItemClick(v: View?) {
        val tag = v?.tag
        if (tag != null) {
            // The cast throws if the tag is anything other than a MsgMainResp; a row whose message
            // body or type is null opens nothing.
            val msgType = (tag as MsgMainResp).messageDO?.msgType
            if (msgType != null) {
                MsgTypeActivity.start(this, msgType)
            }
        }
    }
}
