/*
 * Supplies three RankingFragment pages with fixed tab titles to a pager and records which fragment
 * is currently the primary page.
 */
package com.zenletra.fish

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.zenletra.fish.vip.ranking.RankingFragment

class RankingPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {

    private var currentFragment: RankingFragment? = null

    override fun getItem(position: Int): Fragment {
        // Fragments take a 1-based index, so page 0 creates newInstance(1) and page 2 creates
        // newInstance(3).
        return RankingFragment.newInstance(position + 1)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // The cast holds because getItem only ever creates RankingFragment pages.
        currentFragment = obj as RankingFragment
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when(position) {
            0 -> "至尊VIP"
            1 -> "超级VIP"
            2 -> "普通VIP"
            else -> ""
        }
    }

    override fun getCount(): Int { return 3 }

}
