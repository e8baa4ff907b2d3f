/*
 * Builds the main tab fragments, using type as the page count.
 */
package com.zenletra.fish

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenletra.fish.home.HomeFragment
import com.zenletra.fish.mine.MineFragment
import com.zenletra.fish.order.CartFragment
import com.zenletra.fish.vip.VipFragment

class MainPagerAdapter(fm: FragmentManager,private val type: Int) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return when (position) {

            0 -> HomeFragment.create()
            // With type 4 the tabs run Home, Vip, Cart, Mine; any other count drops Vip, so 3
            // gives Home, Cart, Mine, and positions past this table fall back to Home.
            1 -> if(type == 4) VipFragment.newInstance() else CartFragment.newInstance()
            2 -> if(type == 4) CartFragment.newInstance() else MineFragment.create()
            3 -> MineFragment.create()
            else -> HomeFragment.create()
        }
    }

    override fun getCount(): Int {
        return type
    }
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
