package com.zenletra.fish

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.zenletra.fish.http.entity.bean.ShopPool
import com.zenletra.fish.prod.ProdPoolFragment

/**
 * Pages of ProdPoolActivity: one ProdPoolFragment per shop pool; pickable says whether taps on a
 * page's products add them to / remove them from the ProdPool.
 */
class ProdPoolPagerAdapter(fm: FragmentManager, private val pools: ArrayList<ShopPool>, private val pickable: Boolean)
    : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = pools.size

    override fun getItem(position: Int): Fragment = ProdPoolFragment.create(pools[position], pickable)

    override fun getPageTitle(position: Int): CharSequence = pools[position].display
}
