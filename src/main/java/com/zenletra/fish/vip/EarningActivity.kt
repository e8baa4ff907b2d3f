/*
 * Shows a member's income figures. On creation, and again whenever the activity is restarted, it
 * asks MemberCenterApi.countIncome for an EarningResp; on success it writes the today, month and
 * total amounts into three text views and hands the entry list to an EarningAdapter. Clicks on the
 * navigation bar, the total label and the transfer text all go through the single onClick, which
 * closes the screen, shows an info dialog or toast, or opens TransferActivity. initViews must run
 * before loadEarning, because the callback writes into the adapter and views it sets up.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenletra.common.widget.ToastUtils
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.EarningAdapter
import com.zenletra.fish.MemberCenterApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.EarningResp
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.network.base.Empty
import kotlinx.android.synthetic.main.activity_earning.*
import retrofit2.Call
import retrofit2.Response

class EarningActivity : BaseActivity(), View.OnClickListener {

    private var adapter: EarningAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earning)
        initViews()
        loadEarning()
    }

    /**
     * Runs when the activity comes back from a stopped state, for example after returning from
     * TransferActivity, so the figures are fetched again; the first load happens in onCreate.
     */
    override fun onRestart() {
        super.onRestart()
        loadEarning()
    }

    /**
     * Dispatches by view id; a null view matches no branch and is ignored.
     */
    override fun onClick(v: View?) {
        when {
            v?.id == R.id.navigation_iv_left -> {
                finish()
            }
            v?.id == R.id.navigation_iv_right -> {
                WGDialog(this).apply {
                    setMessageRes(R.string.wg_vip_earning_info)
                    setRightText("确定")
                }.show()
            }
            v?.id == R.id.earning_tv_total_label -> {
                ToastUtils.showText(this, "本月之前支付和确认收货状态的订单收益总和")
            }
            v?.id == R.id.earning_tv_trans -> {
                TransferActivity.start(this)
            }
        }
    }

    private fun initViews() {
        setLightStatusBar(false)
        adjustTitle(navigation, navigation_rl)
        navigation_title.text = "收益统计"
        navigation_iv_left.setOnClickListener(this)
        navigation_iv_right.setOnClickListener(this)
        navigation_iv_right.setImageResource(R.drawable.ic_vip_info)
        navigation_iv_line.alpha = 0.0f

        adapter = EarningAdapter()
        earning_recycler_view.layoutManager = LinearLayoutManager(this)
        earning_recycler_view.adapter = adapter

        earning_tv_total_label.setOnClickListener(this)
        earning_tv_trans.setOnClickListener(this)
    }

    private fun loadEarning() {
        MemberCenterApi.get().countIncome(Empty)
            .enqueue(object : CommonCallback<EarningResp>(this) {
                override fun onSuccess(call: Call<EarningResp>?, response: Response<EarningResp>?) {
                    // If the response, body or income is null nothing is updated, and the previous
                    // figures stay on screen.
                    response?.body()?.income?.apply {
                        showEarning(this)
                    }
                }
            })
    }

    private fun showEarning(information: EarningResp.EarningInfo) {
        // Amounts are divided by 100 before formatting, so a today value of 12345 is passed to the
        // formatter as 123.45.
        earning_tv_today.text = "${PriceFormatter.getDefaultFormatter().format(information.today / 100f)}"
        earning_tv_month.text = "${PriceFormatter.getDefaultFormatter().format(information.month / 100f)}"
        earning_tv_total.text = "${PriceFormatter.getDefaultFormatter().format(information.all / 100f)}"

        adapter?.replaceItems(information.list)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, EarningActivity::class.java))
        }
    }
}
