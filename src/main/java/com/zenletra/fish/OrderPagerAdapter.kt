/*
 * Pager that creates one OrderListFragment for each order status, titled by that status. It
 * remembers the fragment the pager has made primary, so the host can reach the visible list
 * through getCurrentFragment.
 */
package com.zenletra.fish

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zenletra.fish.order.OrderListFragment
import com.zenletra.fish.order.holder.OrderStatus

class OrderPagerAdapter(datas: List<OrderStatus>, fm: FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(fm) {
    /**
     * Renaming the property getter on the JVM stops it from clashing with the explicit
     * getCurrentFragment function below.
     */
    @get:JvmName("currentFragmentValue")
    var currentFragment: OrderListFragment? = null
        private set

    // The name OrderListActivity uses.
    fun getCurrentFragment() = currentFragment
    private val statuses = datas

    override fun getItem(position: Int): Fragment {
        // The pager calls this only when it holds no fragment for the position yet, so each status
        // gets a new list fragment only at that point.
        return OrderListFragment.newInstance(statuses[position])
    }


    override fun getCount(): Int {
        return statuses.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return statuses[position].title
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // The cast holds because getItem only ever returns OrderListFragment instances.
        currentFragment = `object` as OrderListFragment
    }
}
