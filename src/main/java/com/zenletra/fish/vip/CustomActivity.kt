/*
 * Lists the latest activities from a single MemberCenterApi.queryActivities call and opens an
 * item's url in a web view when its row is tapped. The adapter reports taps back through onClick,
 * which reads the CustomInfo stored as the view's tag. There is no paging or refresh, so the list
 * is fetched once per onCreate.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.CustomAdapter
import com.zenletra.fish.MemberCenterApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.CustomInfo
import com.zenletra.fish.http.entity.resp.CommonList
import com.zenletra.fish.push.IntentKeys
import com.zenletra.network.base.Empty
import kotlinx.android.synthetic.main.activity_custom.*
import retrofit2.Call
import retrofit2.Response

class CustomActivity : BaseActivity(), View.OnClickListener {
    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, CustomActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private var adapter : CustomAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom)
        initViews()
        loadPlaceholder()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            this.finish()
        } else {
            // Any click other than back is checked for a CustomInfo tag; a missing tag, or a null
            // or empty url, ignores the tap.
            if (v?.tag is CustomInfo) {
                val ci = v?.tag as CustomInfo
                val url = ci.url
                if (url != null && url.isNotEmpty()) {
                    IntentKeys.instance.goWebView(this, url)
                }
            }
        }
    }

    private fun initViews() {
        setNavigationBar(navigation, navigation_rl)
        navigation_iv_left.setOnClickListener(this)
        navigation_title.text = "最新活动"
        adapter = CustomAdapter()
        adapter?.setOnClickListener(this)
        custom_recycler_view.layoutManager = LinearLayoutManager(this)
        custom_recycler_view.adapter = adapter
    }

    private fun loadPlaceholder() {
        // Sends Empty as the request body, since the query takes no parameters here.
        MemberCenterApi.get().queryActivities(Empty)
                .enqueue(object : CommonCallback<CommonList<CustomInfo>>(this) {
                    override fun onSuccess(call: Call<CommonList<CustomInfo>>?, response: Response<CommonList<CustomInfo>>?) {
                        // The list is handed over as-is, so it is null whenever the response or
                        // its body is missing.
                        adapter?.replaceItems(response?.body()?.list)
                    }
                })
    }
}
