/*
 * Checks the member order pager: the first page of ordinary orders, the loading of more on scroll,
 * and the tab that switches to gift-package orders. The page size is lowered on the backend so
 * that five sales span two pages. Each page is a VipOrderFragment found by its type argument, and
 * the type is not the same as the pager position.
 */
package com.zenletra.fish.vip

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MemberOrdersTest : AppTest() {

    @Test
    fun memberOrders() {
        val me = signInAt(10)
        val buyer = backend.vip().invite(me, "买家")
        val cream = backend.product("保湿面霜").id
        // Adding it to the fixed time gives the five sales distinct, increasing times, so their
        // order is stable.
        repeat(5) { backend.vip().recordSale(me, buyer, cream, 19900, 1990, time = 1_600_000_000_000L + it) }
        backend.vip().recordSale(me, buyer, backend.product("金卡会员礼包").id, 39900, 5000, gift = true)
        // With four items to a page, the five ordinary orders need a second page.
        backend.vip().itemsPerPage = 4
        val act = Robolectric.buildActivity(VipOrderListActivity::class.java).setup().get()

        fun page(i: Int) = act.supportFragmentManager.fragments.filterIsInstance<VipOrderFragment>()
                .first { it.arguments?.getInt(com.zenletra.fish.Constants.typeKey) == i }
                .requireView().findViewById<RecyclerView>(R.id.vip_recycler_view)
        // Four rows is the first page of five orders, so one order is still waiting to load.
        waitUntil { page(1).count() == 4 }
        assertEquals("买家", page(1).rowAt(0).findViewById<TextView>(R.id.item_tv_name).text.toString())
        // The amount shown is the 1990 commission rendered as ￥19.90, not the 199.00 price.
        assertEquals("￥19.90", page(1).rowAt(0).findViewById<TextView>(R.id.item_tv_amount).text.toString())
        assertEquals("支付待分佣", page(1).rowAt(0).findViewById<TextView>(R.id.item_tv_status).text.toString())
        page(1).scrollToEnd()
        waitUntil { page(1).count() == 5 }

        // The second tab: gift package orders.
        act.findViewById<RecyclerView>(R.id.vip_recycler_view).rowAt(1).findViewById<TextView>(R.id.item_tv_tab).performClick()
        // The second tab, at pager index 1, holds the fragment of type 0 that is queried next.
        assertEquals(1, act.view<ViewPager>(R.id.view_pager).currentItem)
        waitUntil { page(0).count() == 1 }
        // The gift order shows its 5000 commission as ￥50.00.
        assertEquals("￥50.00", page(0).rowAt(0).findViewById<TextView>(R.id.item_tv_amount).text.toString())
    }
}
