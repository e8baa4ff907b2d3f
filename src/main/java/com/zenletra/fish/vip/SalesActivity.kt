/*
 * Shows a member's sales figures. onCreate, and onRestart on each return from a stopped state,
 * call MemberCenterApi.countSell, and a successful SellResp fills the today, month and total text
 * views and passes its list to the SellAdapter. The navigation bar's left icon closes the screen
 * and its right icon opens an info dialog, both through onClick. initViews sets up the adapter and
 * listeners before the first load.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MemberCenterApi
import com.zenletra.fish.R
import com.zenletra.fish.SellAdapter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.SellResp
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.network.base.Empty
import kotlinx.android.synthetic.main.activity_sales.*
import retrofit2.Call
import retrofit2.Response

class SalesActivity : BaseActivity(), View.OnClickListener {

    private var adapter: SellAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales)
        initViews()
        loadSales()
    }

    override fun onRestart() {
        super.onRestart()
        loadSales()
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.navigation_iv_left -> {
                finish()
            }
            v?.id == R.id.navigation_iv_right -> {
                // The dialog's message comes from a string resource, and only its right-hand
                // button text is set here.
                WGDialog(this).apply {
                    setMessageRes(R.string.wg_vip_sales_info)
                    setRightText("确定")
                }.show()
            }
        }
    }

    private fun initViews() {
        setLightStatusBar(false)
        adjustTitle(navigation, navigation_rl)
        navigation_title.text = "销售统计"
        navigation_iv_left.setOnClickListener(this)
        navigation_iv_right.setOnClickListener(this)
        navigation_iv_right.setImageResource(R.drawable.ic_vip_info)
        navigation_iv_line.alpha = 0.0f

        adapter = SellAdapter()
        sales_recycler_view.layoutManager = LinearLayoutManager(this)
        sales_recycler_view.adapter = adapter
    }

    private fun loadSales() {
        MemberCenterApi.get().countSell(Empty)
            .enqueue(object : CommonCallback<SellResp>(this) {
                override fun onSuccess(call: Call<SellResp>?, response: Response<SellResp>?) {
                    // A null response, body or sell payload leaves the current figures and list
                    // unchanged.
                    response?.body()?.sell?.apply {
                        showSales(this)
                    }
                }
            })
    }

    private fun showSales(information: SellResp.SellInfo) {
        // Each amount is divided by 100 before formatting, so a month value of 250 reaches the
        // formatter as 2.5.
        sales_tv_today.text = "${PriceFormatter.getDefaultFormatter().format(information.today / 100f)}"
        sales_tv_month.text = "${PriceFormatter.getDefaultFormatter().format(information.month / 100f)}"
        sales_tv_total.text = "${PriceFormatter.getDefaultFormatter().format(information.all / 100f)}"

        adapter?.replaceItems(information.list)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SalesActivity::class.java))
        }
    }
}
