/*
 * Shows ShopPool entries, passed in as a parcelable list, in a view pager whose pages come from
 * ShopPoolPagerAdapter. start packs the pools and an edit flag into the intent and launches for a
 * result. onCreate copies the pools into the local list before initViews builds the adapter from
 * it. In edit mode a right-hand button returns RESULT_OK with no data, and the back button
 * finishes without setting a result.
 */
package com.zenletra.fish.vip.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zenletra.fish.R
import com.zenletra.fish.ShopPoolPagerAdapter
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.ShopPool
import com.zenletra.fish.http.entity.bean.ShopProd
import com.zenletra.fish.push.RouterKeys
import kotlinx.android.synthetic.main.activity_shop_pool.*

class ShopPoolActivity : BaseActivity(), View.OnClickListener {

    private val pools = ArrayList<ShopPool>()
    private var isEditMode = false
    private var pagerAdapter: ShopPoolPagerAdapter? = null
    private val prods = ArrayList<ShopProd>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_pool)

        // If the extra is missing this is null, and pools stays empty instead of failing.
        val data = intent.getParcelableArrayListExtra<ShopPool>(poolListKey)
        if (data != null) {
            pools.addAll(data)
        }

        isEditMode = intent.getBooleanExtra(RouterKeys.KEY_FLAG, false)
        initViews()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> {
                finish()
            }

            R.id.navigation_tv_right -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun initViews() {
        initNavigation(navigation, navigation_rl)

        navigation_iv_left.setOnClickListener(this)
        // Only edit mode sets the right-hand text and attaches this listener to it, so the
        // RESULT_OK path exists only there.
        if (isEditMode) {
            navigation_title.text = "添加关联商品"
            navigation_tv_right.text = "完成"
            navigation_tv_right.setOnClickListener(this)
        } else {
            navigation_title.text = "添加关联单品"
        }

        // The adapter gets the same pools list and the edit flag, so the pages are built from the
        // data passed to start.
        pagerAdapter = ShopPoolPagerAdapter(supportFragmentManager, pools, isEditMode)
        view_pager.adapter = pagerAdapter
        // The pager keeps up to three pages on each side of the current one alive, so nearby pages
        // are not rebuilt when the user swipes.
        view_pager.offscreenPageLimit = 3
        // With saving turned off, the pager does not save or restore its own state, such as the
        // current page, when the activity is recreated.
        view_pager.isSaveEnabled = false
    }

    companion object {
        private var poolListKey = "pool_list"
        private const val prodListKey = "prod_list"

        fun start(activity: Activity, pools: ArrayList<ShopPool>, requestCode: Int, isEditMode: Boolean = false) {
            val intent = Intent(activity, ShopPoolActivity::class.java)
            intent.putParcelableArrayListExtra(poolListKey, pools)
            intent.putExtra(RouterKeys.KEY_FLAG, isEditMode)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
