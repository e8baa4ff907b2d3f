/*
 * Supplies three coupon list pages to a ViewPager. Each CouponListFragment is created with page
 * number position + 1, so tabs 0, 1 and 2 get 1, 2 and 3, and the pages are titled usable, used
 * and expired.
 */
package com.zenletra.fish

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenletra.fish.mine.coupon.CouponListFragment

class CouponPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private var currentFragment: CouponListFragment? = null

    override fun getItem(position: Int): Fragment {
        return CouponListFragment.newInstance(position + 1)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // The cast holds because getItem only ever returns a CouponListFragment.
        currentFragment = `object` as CouponListFragment
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> "可使用"
            1 -> "已使用"
            2 -> "已过期"
            else -> ""
        }
    }

    override fun getCount() = 3

}
