/*
 * Serves the three status tabs of a user's own lives and keeps track of the page shown;
 * currentFragment is null until the pager first reports a primary item.
 */
package com.zenletra.fish

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenletra.fish.http.entity.bean.LiveStatus
import com.zenletra.fish.live.LiveMineFragment

/**
 * The pages of "my lives": live now, ended, not started.
 */
class LivePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * This order sets both the tab order and each page's status.
     */
    private val statuses = arrayOf(LiveStatus.LIVE, LiveStatus.END, LiveStatus.RESERVE)
    private var current: LiveMineFragment? = null

    override fun getCount() = statuses.size

    override fun getItem(position: Int): Fragment = LiveMineFragment.newInstance(statuses[position].status)

    override fun getPageTitle(position: Int) = statuses[position].title

    override fun setPrimaryItem(container: android.view.ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        // Updated on each primary-item call, so currentFragment follows swipes.
        current = item as? LiveMineFragment
    }

    fun currentFragment(): LiveMineFragment? = current
}
