/*
 * Covers the member-side earnings screens: the collected-products earnings list with its
 * sold-order drill-down, the activity-index pager, and the latest-activities list. Each test
 * builds a small invite tree and its sales through backend.vip(), then starts the activity and
 * polls until the remote data has drawn. Money is seeded in hundredths and shown with two
 * decimals. A screen that one activity opens is started from the intent that the previous activity
 * fired, so the same extras flow through.
 */
package com.zenletra.fish.vip

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.AppTest
import com.zenletra.fish.Constants
import com.zenletra.fish.R
import com.zenletra.fish.UserPrefs
import com.zenletra.fish.WGRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class CollectedEarningsTest : AppTest() {

    @Test
    fun collectedEarnings() {
        val me = signInAt(10)
        val nuts = backend.product("每日坚果礼盒")
        backend.products().collect(me.userId, nuts.id)
        // The last two amounts are the price and the commission in hundredths, so 1580 is shown as
        // ￥15.80 on both screens below.
        backend.vip().recordSale(me, backend.vip().invite(me, "买家"), nuts.id, 15800, 1580)
        val act = Robolectric.buildActivity(CollectBenefitActivity::class.java).setup().get()
        // The tip shows by itself the first time only.
        assertNotNull(ShadowDialog.getLatestDialog())
        // The tip's shown flag is saved in UserPrefs as soon as the screen opens, and that saved
        // flag is what keeps the tip from opening again on later visits.
        assertTrue(UserPrefs.instance.getBoolean(UserPrefs.instance.KEY_COLLECT_TIP, false))
        val list = act.view<RecyclerView>(R.id.collect_recycler_view)
        waitUntil { list.count() == 1 }
        assertEquals("每日坚果礼盒", list.rowAt(0).findViewById<TextView>(R.id.item_tv_title).text.toString())
        assertEquals("累计收益：￥15.80", list.rowAt(0).findViewById<TextView>(R.id.item_tv_income).text.toString())

        list.rowAt(0).findViewById<TextView>(R.id.collect_btn).performClick()
        // act.started() gives the intent the collect button fired, and starting
        // SoldOrderListActivity with it passes along whatever product filter it carries.
        val orders = Robolectric.buildActivity(SoldOrderListActivity::class.java, act.started()).setup().get()
        val rows = orders.view<RecyclerView>(R.id.sold_recycler_view)
        waitUntil { rows.count() == 1 }
        // The sale has no explicit time, so it falls into the current day and the current month,
        // and both totals equal the single 15.80 commission.
        assertEquals("15.80", orders.view<TextView>(R.id.sold_tv_day_total).text.toString())
        assertEquals("15.80", orders.view<TextView>(R.id.sold_tv_month_total).text.toString())
        assertEquals("+￥15.80", rows.rowAt(0).findViewById<TextView>(R.id.item_tv_amount).text.toString())
        assertEquals("已支付", rows.rowAt(0).findViewById<TextView>(R.id.item_tv_status).text.toString())
    }

    @Test
    fun activityIndexAndLatestActivities() {
        val me = signInAt(20)
        val partner = backend.vip().invite(me, "直属合伙人", level = 10)
        // This is a two-level tree: partner is a direct invitee of the signed-in member, and
        // theirs sits one level below partner.
        val theirs = backend.vip().invite(partner, "下级合伙人", level = 10)
        val cream = backend.product("保湿面霜").id
        backend.vip().recordSale(partner, backend.vip().invite(partner, "顾客A"), cream, 19900, 1990)
        backend.vip().recordSale(theirs, backend.vip().invite(theirs, "顾客B"), cream, 19900, 1990)
        backend.vip().recordSale(theirs, backend.vip().invite(theirs, "顾客C"), cream, 19900, 1990)
        val act = Robolectric.buildActivity(VipActiveListActivity::class.java).setup().get()
        assertEquals("活跃指数详情", act.view<TextView>(R.id.navigation_title).text.toString())
        // Each pager page is a VipOrderFragment that is told apart by its Constants.typeKey
        // argument, so pages are looked up by type and not by their position in the pager.
        fun page(type: Int) = act.supportFragmentManager.fragments.filterIsInstance<VipOrderFragment>()
                .first { it.arguments?.getInt(Constants.typeKey) == type }
                .requireView().findViewById<RecyclerView>(R.id.vip_recycler_view)
        // Type 2 shows the direct partner's one sale and type 3 shows the two sales of the
        // second-level partner, so the page types follow the depth in the tree.
        waitUntil { page(2).count() == 1 && page(3).count() == 2 }
        assertEquals("顾客A", page(2).rowAt(0).findViewById<TextView>(R.id.item_tv_name).text.toString())
        // The tab strip is itself a RecyclerView; clicking the second tab has to move the
        // ViewPager to index 1.
        act.findViewById<RecyclerView>(R.id.vip_recycler_view).rowAt(1).findViewById<TextView>(R.id.item_tv_tab).performClick()
        assertEquals(1, act.view<ViewPager>(R.id.view_pager).currentItem)

        val latest = Robolectric.buildActivity(CustomActivity::class.java).setup().get()
        assertEquals("最新活动", latest.view<TextView>(R.id.navigation_title).text.toString())
        val entries = latest.view<RecyclerView>(R.id.custom_recycler_view)
        val group = backend.vip().customs[0]
        // The row count must equal the backend's seeded customs list, so every group is drawn and
        // none is filtered out.
        waitUntil { entries.count() == backend.vip().customs.size }
        assertEquals(group.name, entries.rowAt(0).findViewById<TextView>(R.id.item_tv_name).text.toString())
        entries.rowAt(0).performClick()
        // Tapping a row opens a web page, and the group's url is passed under WGRouter.KEY_URL.
        assertEquals(group.url, latest.started()?.getStringExtra(WGRouter.KEY_URL))
    }
}
