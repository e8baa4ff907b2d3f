/*
 * Hosts a three-tab coupon screen: a RecyclerView of tab labels laid out as a single-row grid sits
 * above a ViewPager whose pages come from CouponPagerAdapter. Tapping a tab moves the pager, and
 * swiping the pager moves the tab highlight, so both stay on the same index. A query flag from the
 * launching intent picks the starting page.
 */
package com.zenletra.fish.mine.coupon

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.CouponPagerAdapter
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.app.TabAdapter

class CouponListActivity : BaseActivity(), View.OnClickListener {
    private val tabTitles = arrayListOf("可使用", "已使用", "已过期")
    private var tabAdapter: TabAdapter? = null
    private var pagerAdapter: CouponPagerAdapter? = null
    /**
     * One-based tab number read from the intent, where 1 is the first tab; the default of 1 leaves
     * the pager on its first page.
     */
    private var selectedTab: Int = 1

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_list)
        selectedTab = intent.getIntExtra(UriRouter.queryFlagKey, 1)
        initViews()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.item_tv_tab && v.tag is Int) {
            // The view tag is used directly as both the tab index and the pager page index.
            val position = v.tag as Int
            tabAdapter?.setSelectedPosition(position)
            findViewById<ViewPager>(R.id.view_pager)?.currentItem = position
        }
    }

    private fun initViews() {
        adjustTitle(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.navigation_title).text = "我的抵价券"

        tabAdapter = TabAdapter(tabTitles, R.layout.item_coupon_tab)
        tabAdapter?.itemClickListener = this
        findViewById<RecyclerView>(R.id.coupon_recycler_view)?.adapter = tabAdapter
        // The span count equals the number of titles, so all three tabs share one row.
        findViewById<RecyclerView>(R.id.coupon_recycler_view)?.layoutManager =
                GridLayoutManager(this, tabAdapter?.datas?.size ?: 0)

        pagerAdapter = CouponPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.view_pager)?.adapter = pagerAdapter
        // A limit of three pages on each side keeps all three pages alive, so switching tabs never
        // destroys a page.
        findViewById<ViewPager>(R.id.view_pager)?.offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.view_pager)?.isSaveEnabled = false
        findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Runs for swipes and for programmatic page changes, keeping the tab highlight and the
            // tab list's scroll position in step.
            override fun onPageSelected(position: Int) {
                tabAdapter?.setSelectedPosition(position)
                findViewById<RecyclerView>(R.id.coupon_recycler_view)?.smoothScrollToPosition(position)
            }

        })
        // Converts the one-based flag to a page index, so flag 3 selects page 2; a flag of 1 or
        // less keeps page 0.
        if (selectedTab > 1) {
            findViewById<ViewPager>(R.id.view_pager)?.currentItem = selectedTab - 1
        }
    }
}
