/*
 * Hosts the ranking screen: a coloured navigation bar with a back button, a one-row strip of tier
 * tabs, and a ViewPager of ranking pages kept in step with the strip. onCreate reads a starting
 * tab from the intent and then builds everything in setupViews. Tapping a tab selects it and moves
 * the pager, and swiping the pager selects and scrolls to the matching tab, so both controls share
 * one position index. launch puts an activity id and a history flag into the intent, while
 * onCreate reads the starting tab from Constants.queryFlagKey.
 */
package com.zenletra.fish.vip.ranking

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.app.TabAdapter
import com.zenletra.fish.ResUtils
import com.zenletra.fish.Constants
import com.zenletra.fish.RankingPagerAdapter
import com.zenletra.fish.push.IntentKeys

class RankingListActivity : BaseActivity(), View.OnClickListener {

    private var tabAdapter: TabAdapter? = null
    private var pagerAdapter: RankingPagerAdapter? = null
    /**
     * Three titles. Their count also sets the grid span, so all tabs sit on one row.
     */
    private val tabTitles = arrayListOf("至尊VIP", "超级VIP", "普通VIP")
    /**
     * 1-based starting tab, read from Constants.queryFlagKey with a default of 1.
     */
    private var initialIndex = 1

    companion object {
        /**
         * Opens today's ranking. The activity and history flag travel as extras; the screen shows
         * the tier tabs for the current day.
         */
        fun launch(activity: Activity, activityId: Long, history: Boolean) {
            val intent = Intent(activity, RankingListActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.idKey(), activityId)
            intent.putExtra(IntentKeys.RouterKeys.historyKey(), history)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking_list)
        this.initialIndex = intent.getIntExtra(Constants.queryFlagKey, 1)
        setupViews()
    }


    override fun onClick(v: View) {
        // The back arrow closes the screen; a tab item carries its position in its tag.
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.item_tv_tab && v.tag is Int) {
            // The Int tag is used as the index for both the tab strip and the pager.
            tabAdapter?.setSelectedPosition(v.tag as Int)
            findViewById<ViewPager>(R.id.view_pager).currentItem = v.tag as Int
        }

    }


    private fun setupViews() {
        adjustTitle(findViewById<LinearLayout>(R.id.navigation), findViewById<RelativeLayout>(R.id.navigation_rl))
        findViewById<LinearLayout>(R.id.navigation).setBackgroundColor(Color.parseColor("#FF7D0F"))
        findViewById<ImageView>(R.id.navigation_iv_left).setImageResource(R.drawable.ic_arrow_white_left)
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)

        findViewById<TextView>(R.id.navigation_title).text = "今日排行榜"
        findViewById<TextView>(R.id.navigation_title).setTextColor(ResUtils.getColorCompat(this, R.color.wg_color_text_white))
        findViewById<ImageView>(R.id.navigation_iv_trans).alpha = 0f
        findViewById<ImageView>(R.id.navigation_iv_line).alpha = 0f

        tabAdapter = TabAdapter(tabTitles, R.layout.item_ranking_tab)
        tabAdapter?.itemClickListener = this
        findViewById<RecyclerView>(R.id.ranking_recycler_view).adapter = tabAdapter
        // The span count equals the number of titles, 3 here, so each tab takes one column.
        findViewById<RecyclerView>(R.id.ranking_recycler_view).layoutManager = GridLayoutManager(this, tabAdapter?.datas?.size
                ?: 0)

        pagerAdapter = RankingPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.view_pager).adapter = pagerAdapter
        // Keeps one page on each side of the current page alive.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 1
        // The pager does not save its own state, so after recreation it does not restore a page by
        // itself, and the intent's starting index applies again.
        findViewById<ViewPager>(R.id.view_pager).isSaveEnabled = false
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps the tab strip on the page that was swiped to and scrolls that tab into
                // view.
                tabAdapter?.setSelectedPosition(position)
                this@RankingListActivity.findViewById<RecyclerView>(R.id.ranking_recycler_view).smoothScrollToPosition(position)
            }
        })


        // initialIndex is 1-based, so for example 3 selects page index 2. Values of 1 or less
        // leave the pager on its first page.
        if (this.initialIndex > 1) {
            findViewById<ViewPager>(R.id.view_pager).currentItem = this.initialIndex - 1
        }
    }


}
