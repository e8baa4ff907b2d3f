/*
 * Lists the products of one live room. The live id comes from the intent, initViews sets up the
 * navigation bar, the title and a vertical list backed by LiveProdAdapter, and loadProducts then
 * fetches the list and hands it to the adapter. initViews must run before loadProducts so that the
 * callback finds the adapter; the left navigation icon closes the screen.
 */
package com.zenletra.fish.live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenletra.fish.ApiCallback
import com.zenletra.fish.LiveApi
import com.zenletra.fish.LiveProdAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.LiveProd
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.push.IntentKeys

import retrofit2.Call
import retrofit2.Response

class LivePlayProdListActivity : BaseActivity(), View.OnClickListener {
    private var liveId: Long = 0
    private var prodAdapter: LiveProdAdapter? = null

    companion object {
        fun start(activity: Activity,liveId:Long) {
            // Launches with a plain startActivity and no result; the id goes under KEY_LIVE_ID,
            // and onCreate reads it back with a default of 0.
            val intent = Intent(activity, LivePlayProdListActivity::class.java)
            intent.putExtra(IntentKeys.KEY_LIVE_ID,liveId)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_play_prod_list)
        liveId = intent.getLongExtra(IntentKeys.KEY_LIVE_ID,0)
        initViews()
        loadProducts()
    }

    private fun loadProducts() {
        LiveApi.instance().getLiveProdList(
                Pair("liveId", liveId)
        ).enqueue(object : ApiCallback<CommonList<LiveProd>>(this) {
            override fun onSuccess(call: Call<CommonList<LiveProd>>, response: Response<CommonList<LiveProd>>?) {
                // Only a successful response with a non-null list updates the adapter, and an
                // empty list is passed through as it is.
                response?.body()?.list?.let {
                    prodAdapter?.setData(it)
                }
            }
        })
    }

    private fun initViews() {
        setImmersive(true)
        initNavigation(findViewById<LinearLayout>(R.id.navigation),findViewById<RelativeLayout>(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "直播商品列表"
        prodAdapter = LiveProdAdapter()
        findViewById<RecyclerView>(R.id.prod_recycler_view).adapter = prodAdapter
        findViewById<RecyclerView>(R.id.prod_recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        // Matches by view id, so only navigation_iv_left is handled.
        when(v?.id) {
            R.id.navigation_iv_left->finish()
        }
    }
}
