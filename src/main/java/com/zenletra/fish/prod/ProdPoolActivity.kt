/*
 * Lets the user pick live products from several shop pools, with one ViewPager page per ShopPool
 * and a matching horizontal tab strip. The caller passes the pools and a flag that is forwarded to
 * ProdPoolPagerAdapter, and gets RESULT_OK back however the screen is left. On entry the activity
 * copies the contents of the ProdPool singleton. Leaving through back or the navigation icon
 * writes that copy back, while the complete button leaves the pool as it is.
 */
package com.zenletra.fish.prod

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.ProdPoolPagerAdapter
import com.zenletra.fish.ProdTabAdapter
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.LiveProd
import com.zenletra.fish.http.entity.bean.ShopPool
import com.zenletra.fish.push.IntentKeys
import kotlinx.android.synthetic.main.activity_prod_pool.*

/**
 * 关联单品
 */
class ProdPoolActivity : BaseActivity(), View.OnClickListener {

    companion object {

        /**
         * The same key puts the pools into the intent in start and reads them back in onCreate.
         */
        private var poolListKey = "pool_list"

        fun start(activity: Activity, shopPools: ArrayList<ShopPool>,
                  requestCode: Int, extraFlag: Boolean) {
            val intent = Intent(activity, ProdPoolActivity::class.java)
            intent.putParcelableArrayListExtra(poolListKey, shopPools)
            intent.putExtra(IntentKeys.RouterKeys.flagKey(), extraFlag)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var tabAdapter: ProdTabAdapter? = null
    private var pagerAdapter: ProdPoolPagerAdapter? = null
    // Read from the flagKey() extra with a default of false, and only passed on to the pager
    // adapter.
    private var extraFlag = false
    // Set only by the complete button, and decides whether saveAndFinish restores the entry
    // snapshot.
    private var completed = false
    private val shopPools = ArrayList<ShopPool>()
    // Entry snapshot of the pool, filled at the end of onCreate and retained across configuration
    // changes.
    private val liveProds = ArrayList<LiveProd>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prod_pool)

        val pools = intent.getParcelableArrayListExtra<ShopPool>(poolListKey)
        // A missing extra leaves shopPools empty, which gives an empty tab strip and an empty
        // pager.
        if (pools != null) {
            shopPools.addAll(pools)
        }

        extraFlag = intent.getBooleanExtra(IntentKeys.RouterKeys.flagKey(), false)

        initViews()
        // Snapshot of the pool as it was on entry, taken after the pages are set up. Leaving
        // without completing restores it. A recreated screen reuses the snapshot kept by the
        // previous instance.
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val kept = lastCustomNonConfigurationInstance as? ArrayList<LiveProd>
        liveProds.addAll(kept ?: ProdPool.instance().liveProds())
    }

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun onRetainCustomNonConfigurationInstance(): Any? = liveProds

    override fun onBackPressed() {
        // Runs before super, so the pool is restored and the result is set before the back press
        // finishes the activity.
        saveAndFinish()
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            saveAndFinish()
        } else if (v?.id == R.id.prod_tv_complete) {
            completed = true
            saveAndFinish()
        } else if (v?.id == R.id.prod_item_root && v.tag is Int) {
            val select = v.tag as Int
            tabAdapter?.select(select)
            view_pager.currentItem = select
        }
    }

    private fun saveAndFinish() {
        // Clears the pool and saves the snapshot back, which undoes changes made since entry; a
        // completed pick keeps the pool's current contents.
        if (!completed) {
            ProdPool.instance().apply {
                clear()
                save(liveProds)
            }
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun initViews() {

        setStatusBarTransparent(true)

        initNavigation(findViewById(R.id.navigation),
                findViewById(R.id.navigation_rl))
        navigation_title.text = "添加关联单品"
        navigation_iv_left.setOnClickListener(this)
        navigation_iv_line.alpha = 0f

        prod_tv_complete.setOnClickListener(this)

        tabAdapter = ProdTabAdapter(shopPools)
        tabAdapter?.setClickListener(this)
        tab_recycler_view.adapter = tabAdapter
        tab_recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false)

        pagerAdapter = ProdPoolPagerAdapter(supportFragmentManager, shopPools, extraFlag)
        view_pager.adapter = pagerAdapter
        // Keeps up to three pages on each side of the current one alive, so switching to nearby
        // tabs does not rebuild their pages.
        view_pager.offscreenPageLimit = 3
        // The pager neither saves nor restores its own state, so after recreation it starts again
        // from the first page.
        view_pager.isSaveEnabled = false
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                tabAdapter?.select(position)
                // Brings the tab two places before the selection into view; for example, page 5
                // scrolls the strip to tab 3, and pages 0 to 2 never scroll it.
                if (position > 2) {
                    tab_recycler_view.smoothScrollToPosition(position - 2)

                }
            }

        })
    }

}
