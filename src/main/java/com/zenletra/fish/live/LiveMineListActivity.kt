/*
 * Shows the user's own live streams on three pages (live now, ended, not started), with a
 * RecyclerView tab strip kept in step with a ViewPager. A tab click moves the pager, and a page
 * change selects the matching tab and scrolls the strip to it. The apply button shows only on the
 * first page. Tapping it, or the no-data view, first asks the server whether identity info exists,
 * then opens the apply screen or offers ID-card verification. The starting page comes from a
 * 1-based intent extra read in onCreate before initView runs.
 */
package com.zenletra.fish.live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ApiClient4
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.LivePagerAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.app.TabAdapter
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.verify.WGIdCardOcrActivity
import com.zenletra.network.base.Empty

import kotlinx.android.synthetic.main.activity_live_mine_list.*

import retrofit2.Call
import retrofit2.Response

class LiveMineListActivity : BaseActivity(), View.OnClickListener {


    private var tabAdapter: TabAdapter? = null
    private var pagerAdapter: LivePagerAdapter? = null
    /**
     * Only a result carrying this code and RESULT_OK reopens the apply screen in onActivityResult.
     */
    private val requestCode = BaseActivity.verifyRequestCode()
    private val tabTitles = arrayListOf("直播中", "已结束", "未开始")
    /**
     * 1-based page number, so 1 is the first page. Example: an extra of 3 selects page index 2,
     * the not-started page.
     */
    private var initialTab = 1
    private fun openApplyActivity() {
        LiveApplyActivity.launch(this)
    }

    private fun initView() {
        val redColor = ColorResolver.resolve(this, R.color.wg_color_text_red)
        val blackColor = ColorResolver.resolve(this, R.color.wg_color_text_black)
        initStatusBar(true)
        initNavigation(navigation, navigation_rl)
        navigation_iv_left.setOnClickListener(this)
        navigation_tv_right.setOnClickListener(this)
        navigation_title.text = "直播列表"
        navigation_iv_line.alpha = 0f
        live_tv_apply.setOnClickListener(this)
        tabAdapter = TabAdapter(tabTitles, R.layout.item_live_tab)
        tabAdapter?.setItemBinder { _, position, isSelect, itemView ->
            if (isSelect)
                (itemView.findViewById<TextView>(R.id.item_tv_tab)).setTextColor(redColor)
            else
                (itemView.findViewById<TextView>(R.id.item_tv_tab)).setTextColor(blackColor)
        }
        tabAdapter?.setOnItemClickListener(this)
        live_recycler_view.adapter = tabAdapter
        // The span count equals the number of tabs, so the three titles share one row.
        live_recycler_view.layoutManager =
                GridLayoutManager(this, tabAdapter?.items?.size ?: 0)
        pagerAdapter = LivePagerAdapter(supportFragmentManager)
        view_pager.adapter = pagerAdapter
        // With only three pages, a limit of 3 keeps every page's fragment alive during swipes.
        view_pager.setOffscreenPageLimit(3)
        //禁用系统自动保存最后一个或一些Fragment的状态
        view_pager.isSaveEnabled = false
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Tab clicks also end up here, because setting currentItem fires this callback, so the
            // strip and apply button stay right for both swipes and clicks.
            override fun onPageSelected(position: Int) {
                if (position == 0) { //直播中
                    live_tv_apply.visibility = View.VISIBLE
                } else {
                    live_tv_apply.visibility = View.GONE
                }
                tabAdapter?.selectPosition = position
                live_recycler_view.smoothScrollToPosition(position)
            }
        })
        // Page 0 is already the default, so only values above 1 need a move.
        if (initialTab > 1) {
            view_pager.currentItem = initialTab - 1
        }
    }

    fun openLivePush(liveId: Long) {
        LivePushActivity.start(this, liveId)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_mine_list)
        initialTab = intent.getIntExtra(IntentKeys.RouterKeys.tabIndexKey(), 1)
        initView()
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads only the visible page when returning from another screen, such as the push or
        // apply screens, so its list reflects changes made there.
        pagerAdapter?.currentFragment()?.refresh()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.item_tv_tab && v.tag is Int) {
            val position = v.tag as Int
            tabAdapter?.selectPosition = position
            view_pager.currentItem = position
        } else if (v?.id == R.id.ll_nodata_show || v?.id == R.id.live_tv_apply) {
            // The loading indicator stays up until the call's onFinish hides it.
            showLoading()
            ApiClient4.service().getVerify(Empty)
                    .enqueue(object : ApiCallback<SellerResp.Verify>(this) {
                        override fun onSuccess(call: Call<SellerResp.Verify>?, response: Response<SellerResp.Verify>?) {
                            // A missing body or verify object does nothing beyond hiding the
                            // loader.
                            response?.body()?.verify?.run {
                                if (hasIdentityInfo)
                                    openApplyActivity()
                                else
                                    WGDialog(this@LiveMineListActivity).run {
                                        setMessage("您尚未进行实名认证")
                                        setLeftText("取消")
                                        setRightText("去认证")
                                        // Only the right button gets a listener, so the left one
                                        // only dismisses.
                                        setOnItemClickListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
                                            override fun onItemClick(index: Int, checked: Boolean) {
                                                WGIdCardOcrActivity.launch(this@LiveMineListActivity)
                                            }
                                        })
                                        show()
                                    }
                            }
                        }

                        override fun onFinish() {
                            super.onFinish()
                            hideLoading()
                        }
                    })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            openApplyActivity()
        }
    }

    companion object Launcher {
        /**
         * The argument is stored as the starting tab index, not used as a request code. The
         * default of 1 opens the live page.
         */
        fun launch(activity: Activity, requestCode: Int = 1) {
            activity.startActivity(Intent(activity, LiveMineListActivity::class.java).apply {
                putExtra(IntentKeys.RouterKeys.tabIndexKey(), requestCode)
            })
        }
    }
}
