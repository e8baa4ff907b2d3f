/*
 * Loads and shows the earnings for a code passed by the caller. start puts the code in the intent,
 * and onCreate reads it and sets up the toolbar and a RecyclerView backed by EarningAdapter. It
 * then calls ApiClient5's earningList with the code as a named pair. On success the response title
 * replaces the toolbar title and its detail replaces the list items; a null body changes nothing.
 * onRestart sends the request again, so coming back to this screen refreshes the data.
 */
package com.zenletra.fish.vip.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient5
import com.zenletra.fish.EarningAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.EarningResp
import com.zenletra.fish.push.RouterKeys
import kotlinx.android.synthetic.main.activity_earning_list.*
import retrofit2.Call
import retrofit2.Response

class EarningListActivity : BaseActivity(), View.OnClickListener {

    private var adapter: EarningAdapter? = null

    private var code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before both super.onCreate and setContentView.
        configureWindow(false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earning_list)

        code = intent.getStringExtra(RouterKeys.KEY_TAB_NAME)
        initViews()
        loadEarnings()
    }

    override fun onRestart() {
        super.onRestart()
        loadEarnings()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        }
    }

    private fun initViews() {
        initNavigation(navigation, navigation_rl)
        // This title stays only until a successful response replaces it with resp.title.
        navigation_title.text = "收益"
        navigation_iv_left.setOnClickListener(this)

        adapter = EarningAdapter()
        earning_recycler_view.layoutManager = LinearLayoutManager(this)
        earning_recycler_view.adapter = adapter
    }

    private fun loadEarnings() {
        // Each call sends a new request, with no handling of requests already in flight. If
        // responses arrive out of order, the last one to arrive decides what is shown.
        ApiClient5
                .service()
                .earningList(Pair("code", code))
                .enqueue(object : ApiCallback<EarningResp>(this) {
                    override fun onSuccess(call: Call<EarningResp>?, response: Response<EarningResp>?) {
                        response?.body()?.let {
                            showEarnings(it)
                        }
                    }
                })
    }

    private fun showEarnings(resp: EarningResp) {
        navigation_title.text = resp.title
        // adapter is already set by the time this runs, because onCreate calls initViews before
        // the first load.
        adapter?.replaceItems(resp.detail)
    }

    companion object {
        fun start(activity: Activity, code: String) {
            val intent = Intent(activity, EarningListActivity::class.java)
            intent.putExtra(RouterKeys.KEY_TAB_NAME, code)
            activity.startActivity(intent)
        }
    }
}
