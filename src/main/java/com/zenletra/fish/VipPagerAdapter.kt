/*
 * Pages VIP order fragments, one per entry in `tabTypes`, with each page created by
 * `VipOrderFragment.newInstance` for its type.
 */
package com.zenletra.fish

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenletra.fish.vip.VipOrderFragment

class VipPagerAdapter(private val tabTypes: List<Int>, fm: FragmentManager) :
    FragmentPagerAdapter(fm) {

    /**
     * The activity-index pages: orders of direct partners (type 2) and of indirect partners (type 3).
     */
    constructor(fm: FragmentManager) : this(listOf(2, 3), fm)

    private var currentFragment: VipOrderFragment? = null

    override fun getItem(position: Int): Fragment {
        return VipOrderFragment.newInstance(tabTypes[position])
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // Records the fragment the pager currently shows; the cast assumes every page is a
        // `VipOrderFragment`, which `getItem` ensures.
        currentFragment = `object` as VipOrderFragment
    }

    override fun getCount(): Int {
        return tabTypes.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The title is the raw type number, for example "2".
        return tabTypes[position].toString()
    }
}
