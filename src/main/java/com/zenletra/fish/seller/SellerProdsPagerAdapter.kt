package com.zenletra.fish.seller

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The pages of the seller product manager, one SellerProdsFragment per type (0 出售中, 1 仓库中).
 */
class SellerProdsPagerAdapter(private val types: List<Int>, fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var current: SellerProdsFragment? = null

    override fun getItem(position: Int): Fragment = SellerProdsFragment.newInstance(types[position])

    override fun getCount() = types.size

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        current = `object` as? SellerProdsFragment
    }

    /** The page shown last, null before the first one is attached. */
    fun currentPage(): SellerProdsFragment? = current
}
