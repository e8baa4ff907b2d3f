/*
 * Shows the user's vouchers as swipeable pages under a row of tabs, and keeps the selected tab and
 * the pager's page in step in both directions. A tab click selects the tab and moves the pager. A
 * swipe fires onPageSelected, which selects the matching tab and scrolls to it. The starting tab
 * comes in as a 1-based intent extra and becomes a 0-based page index once the pager is built.
 */
package com.zenletra.fish.mine.vouchers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.CouponPagerAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.app.TabAdapter
import com.zenletra.fish.push.IntentKeys
import kotlinx.android.synthetic.main.activity_vouchers_list.*

class VouchersListActivity : BaseActivity(), View.OnClickListener {

    companion object Launcher {
        /**
         * The tab argument is 1-based like currentTab, and leaving it out opens the first page.
         */
        fun start(activity: Activity, tab: Int = 1) {
            activity.startActivity(Intent(activity, VouchersListActivity::class.java).apply {
                putExtra(IntentKeys.RouterKeys.tabIndexKey(), tab)
            })
        }
    }

    private val tabTitles = arrayListOf("可使用", "已使用", "已过期")
    private var tabAdapter: TabAdapter? = null

    // This is a 1-based tab to open on, and it falls back to 1 when the extra is missing.
    private var currentTab = 1
    private var pagerAdapter: CouponPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vouchers_list)
        currentTab = intent.getIntExtra(IntentKeys.RouterKeys.tabIndexKey(), 1)
        initViews()
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.navigation_iv_left -> finish()
            v?.id == R.id.navigation_tv_right -> {
            }
            v?.id == R.id.item_tv_tab -> {
                // Only a view whose tag is an Int acts as a tab, and the tag is used directly as
                // the 0-based page index. Setting currentItem also fires onPageSelected when the
                // page changes, which applies the same selection again.
                if (v.tag is Int){
                    tabAdapter?.setSelectedPosition(v.tag as Int)
                    val viewPager = findViewById<ViewPager>(R.id.view_pager)
                    viewPager.currentItem = v.tag as Int
                }
            }
            else -> {
            }
        }
    }

    private fun initViews() {
        setupNavigation(navigation, navigation_rl)
        navigation_iv_left.setOnClickListener(this)
        navigation_title.text = "我的提货券"
        navigation_tv_right.text = "兑换"
        navigation_tv_right.setOnClickListener(this)
        tabAdapter = TabAdapter(tabTitles, R.layout.item_coupon_tab).apply {
            itemClickListener = this@VouchersListActivity
        }
        navigation_iv_line.alpha = 0f
        vouchers_recycler_view.adapter = tabAdapter
        // The span count follows the adapter's datas size, so that many items fill one row of
        // columns.
        vouchers_recycler_view.layoutManager = GridLayoutManager(this, tabAdapter?.datas?.size ?: 0)
        pagerAdapter = CouponPagerAdapter(supportFragmentManager)
        view_pager.adapter = pagerAdapter
        // A limit of 3 keeps up to three pages on each side of the current one alive. With
        // isSaveEnabled false, the pager does not restore its own saved page on recreation.
        view_pager.offscreenPageLimit = 3
        view_pager.isSaveEnabled = false
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tabAdapter?.setSelectedPosition(position)
                vouchers_recycler_view.smoothScrollToPosition(position)
            }

        })
        // This turns the 1-based tab into a page index, so tab 3 opens page 2. A value of 1 or
        // less leaves the pager on page 0.
        if (currentTab > 1) {
            view_pager.currentItem = (currentTab - 1)
        }
    }
}
