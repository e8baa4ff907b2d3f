/*
 * Shows the seller's products in two tabs, on sale and in stock. A row of tab labels sits above a
 * ViewPager whose pages come from SellerProdsPagerAdapter. tabTypes and tabTitles match by index,
 * so position 0 is the on-sale list and position 1 is the stock list. Tapping a tab or swiping the
 * pager both move the tab highlight, and tapping a tab also moves the pager. Each page's onHide
 * and onShow are driven from these two paths.
 */
package com.zenletra.fish.seller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.seller.SellerProdsPagerAdapter as OrderPagerAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.app.TabAdapter
import kotlinx.android.synthetic.main.activity_seller_prods_manager.*

class SellerProdsManagerActivity : BaseActivity(), View.OnClickListener {

	private var tabAdapter: TabAdapter? = null
	private var pagerAdapter: OrderPagerAdapter? = null
	// 0-上架中，1-库存中
	private val tabTypes = arrayListOf(0, 1)
	private val tabTitles = arrayListOf("出售中", "仓库中")

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_seller_prods_manager)
		initViews()
	}

	override fun onClick(v: View?) {
		when {
			v?.id == R.id.navigation_iv_left -> {
				finish()
			}
			// Tab views carry their position as an Int tag; a tap without that tag is ignored.
			v != null && v.id == R.id.item_tv_tab && v.tag is Int -> {
				// The page being left is hidden first. If the tapped tab is already current,
				// setting the same item fires no page change, so onShow is called here directly.
				pagerAdapter?.currentPage()?.onHide()
				val pos = v.tag as Int
				if (view_pager.currentItem == pos) {
					pagerAdapter?.currentPage()?.onShow()
				}
				tabAdapter?.setSelected(pos)
				view_pager.currentItem = pos
			}
		}
	}

	private fun initViews() {
		//navigation
		setupNavigation(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
		(findViewById(R.id.navigation_iv_left) as ImageView).setOnClickListener(this)
		(findViewById(R.id.navigation_title) as TextView).text = "商品管理"

		tabAdapter = TabAdapter(tabTitles, R.layout.item_order_tab)
		tabAdapter?.setOnItemClickListener(this)
		seller_recycler_view.adapter = tabAdapter
		// There is one grid column per title, so the two tabs split the row evenly.
		seller_recycler_view.layoutManager = GridLayoutManager(this, (tabAdapter?.items?.size ?: 0))

		pagerAdapter = OrderPagerAdapter(tabTypes, supportFragmentManager)
		view_pager.adapter = pagerAdapter
		// A limit of 2 keeps both pages attached, so switching tabs does not rebuild them.
		view_pager.offscreenPageLimit = 2
		// The pager does not save or restore its own state, so after the activity is recreated it
		// starts from its default first page.
		view_pager.isSaveEnabled = false
		view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) {}
			override fun onPageScrolled(position: Int,
			                            positionOffset: Float,
			                            positionOffsetPixels: Int) {
			}

			// A swipe lands here, and so does the pager move made by a tab tap. The highlight and
			// tab scroll follow the selected page.
			override fun onPageSelected(position: Int) {
				pagerAdapter?.currentPage()?.onHide()
				tabAdapter?.setSelected(position)
				seller_recycler_view.smoothScrollToPosition(position)
			}
		})
	}

	companion object {
		/**
		 * This returns the companion object itself, so starter.start(activity) is the same as
		 * start(activity).
		 */
		val starter get() = this
		fun start(activity: Activity) {
			activity.startActivity(Intent(activity, SellerProdsManagerActivity::class.java))
		}
	}
}
