/*
 * Builds each page's ShopPoolFragment on demand from the pool at that index, passing every page
 * the same edit-mode flag. The list is read at each call, so its size sets the page count.
 */
package com.zenletra.fish

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenletra.fish.http.entity.bean.ShopPool
import com.zenletra.fish.vip.shop.ShopPoolFragment

/**
 * One page per product pool, titled with the pool's name.
 */
class ShopPoolPagerAdapter(fm: FragmentManager, private val pools: ArrayList<ShopPool>, private val isEditMode: Boolean) :
        FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = ShopPoolFragment.newInstance(pools[position], isEditMode)

    override fun getCount(): Int = pools.size

    override fun getPageTitle(position: Int): CharSequence = pools[position].display
}
