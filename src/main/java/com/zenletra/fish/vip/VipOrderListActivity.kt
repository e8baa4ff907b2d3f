/*
 * Hosts an order screen whose row of tabs and ViewPager of order pages are kept on the same index.
 * Tab clicks reach onClick through tabAdapter.itemClickListener and move the pager. Pager swipes
 * reach onPageSelected, which moves the tab highlight and scrolls the tab row, so each side drives
 * the other. A tip is shown until the user taps it, and that choice is remembered in AppPrefs.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.AppPrefs
import com.zenletra.fish.R
import com.zenletra.fish.VipPagerAdapter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.app.TabAdapter

class VipOrderListActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_order_list)
        initViews()
    }

    private var tabAdapter: TabAdapter? = null

    private var pagerAdapter: VipPagerAdapter? = null

    /**
     * Handed to VipPagerAdapter; onClick and onPageSelected both assume that a tab index and a
     * page index are the same number.
     */
    private val tabPositions = arrayListOf(1, 0)

    private val tabTitles = arrayListOf("销售订单", "礼包订单")

    override fun onClick(view: View) {
        if (view?.id == R.id.navigation_iv_left) {
            finish()
        } else if (view?.id == R.id.vip_tv_tips) {
            findViewById<TextView>(R.id.vip_tv_tips).visibility = View.GONE
            // Storing false means initViews reads false on the next launch and keeps the tip
            // hidden.
            AppPrefs.putBoolean(AppPrefs.vipOrderTipKey, false)
        } else if (view?.id == R.id.item_tv_tab) {
            // The tab index travels in the view tag, and a click on a view without an Int tag is
            // ignored.
            if (view.tag !is Int) return
            val tab = view.tag as Int
            tabAdapter?.setSelectedPosition(tab)
            // When this changes the page, the pager also fires onPageSelected, which sets the same
            // selected position again and scrolls the tab row.
            findViewById<ViewPager>(R.id.view_pager).currentItem = tab
        }
    }

    private fun initViews() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.navigation_title).text = "订单管理"
        findViewById<TextView>(R.id.vip_tv_tips).setOnClickListener(this)
        tabAdapter = TabAdapter(tabTitles, R.layout.item_order_tab)
        tabAdapter?.itemClickListener = this
        findViewById<RecyclerView>(R.id.vip_recycler_view).adapter = tabAdapter
        // The span count equals the number of tab titles, two here, so each tab gets one equal
        // column in a single row.
        findViewById<RecyclerView>(R.id.vip_recycler_view).layoutManager = GridLayoutManager(this, tabAdapter?.datas?.size ?: 0)
        pagerAdapter = VipPagerAdapter(tabPositions, supportFragmentManager)
        findViewById<ViewPager>(R.id.view_pager).adapter = pagerAdapter
        // Keeps pages up to three positions on either side of the current one alive, so switching
        // between nearby pages does not recreate them.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3
        // Turns off the ViewPager's own state saving, so after recreation it starts from its
        // default page rather than the one last shown.
        findViewById<ViewPager>(R.id.view_pager).isSaveEnabled = false
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tabAdapter?.setSelectedPosition(position)
                findViewById<RecyclerView>(R.id.vip_recycler_view).smoothScrollToPosition(position)
            }
        })
        // Defaults to true, so the tip shows until the user has tapped it once.
        val isShowTip = AppPrefs.getBoolean(AppPrefs.vipOrderTipKey, true)
        findViewById<TextView>(R.id.vip_tv_tips).visibility = if (isShowTip) View.VISIBLE else View.GONE
    }

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, VipOrderListActivity::class.java))
        }
    }

}
