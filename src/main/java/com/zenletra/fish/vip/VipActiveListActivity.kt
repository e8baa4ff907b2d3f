/*
 * Shows a two-tab screen in which a tab strip in a RecyclerView and a ViewPager of VipPagerAdapter
 * pages stay in step. launch passes a 1-based start page through the intent, and onCreate reads it
 * back with a default of 1. setupViews then turns that value into the 0-based pager index. Tapping
 * a tab moves the pager, and swiping the pager re-highlights the matching tab and scrolls the
 * strip to it.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.zenletra.fish.R
import com.zenletra.fish.VipPagerAdapter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.app.TabAdapter
import com.zenletra.fish.push.IntentKeys

import kotlinx.android.synthetic.main.activity_vip_active_list.*

class VipActiveListActivity : BaseActivity(), View.OnClickListener {

    private var tabAdapter: TabAdapter? = null
    private var pagerAdapter: VipPagerAdapter? = null
    private val tabs: ArrayList<String> = ArrayList()
    // This is 1-based, so launch(activity, 3) stores 3, which later selects pager item 2.
    private var startPage = 1

    init {
        tabs.add("直属合伙人")
        tabs.add("非直属合伙人")
    }

    companion object VipActiveListLauncher {

        fun launch(activity: Activity, startPage: Int = 1) {
            val intent = Intent(activity, VipActiveListActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.pageIndexKey(), startPage)
            activity.startActivity(intent)
        }
    }

    override fun onClick(v: View) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.item_tv_tab && v.tag is Int) {
            // The tab adapter keeps each tab's position in the view's tag, and the same index
            // selects the pager page.
            val position = v.tag as Int
            tabAdapter?.setSelectedPosition(position)
            view_pager.setCurrentItem(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_active_list)
        startPage = intent.getIntExtra(IntentKeys.RouterKeys.pageIndexKey(), 1)
        setupViews()
    }

    private fun setupViews() {
        setSupportActionBarHidden(true)
        initNavigation(navigation, navigation_rl)
        navigation_iv_left.setOnClickListener(this)
        navigation_title.text = "活跃指数详情"
        navigation_iv_line.alpha = 0f

        tabAdapter = TabAdapter(tabs, R.layout.item_vip_tab)
        tabAdapter?.itemClickListener = this
        vip_recycler_view.adapter = tabAdapter
        // Using one span per tab puts both tabs in a single row.
        vip_recycler_view.layoutManager = GridLayoutManager(this, tabAdapter?.datas?.size ?: 0)
        pagerAdapter = VipPagerAdapter(supportFragmentManager)
        view_pager.adapter = pagerAdapter
        view_pager.offscreenPageLimit = 3
        // The pager does not save its own state, so a recreated screen takes its page from the
        // intent again.
        view_pager.isSaveEnabled = false
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // This keeps the tab highlight in step when the page changes by swiping as well as by
            // tapping.
            override fun onPageSelected(position: Int) {
                tabAdapter?.setSelectedPosition(position)
                vip_recycler_view.smoothScrollToPosition(position)
            }
        })
        // A value of 1 or below leaves the pager on its first page.
        if (startPage > 1) {
            view_pager.currentItem = startPage - 1
        }
    }
}
