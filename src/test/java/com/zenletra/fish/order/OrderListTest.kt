/*
 * Checks OrderListActivity against orders placed on the backend. myOrders reaches the list through
 * the orderList link and works on the all tab. It checks the unpaid order's pay countdown,
 * confirms receipt of the shipped order, opens its logistics and sub-order screens, and cancels
 * the unpaid one. tabsFilterByStatus opens tab 2 and sees only the paid order. paging loads page 2
 * on scroll, and a cancel then reloads the list from page 1.
 */
package com.zenletra.fish.order

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.util.DateUtil
import com.zenletra.stub.OrderRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OrderListTest : AppTest() {

    /** The tab's page once the loads that laying it out asked for have ended: a reload asked meanwhile is dropped. */
    private fun OrderListActivity.settledPage(tab: Int): View {
        // Matches by view identity, since the pager keeps several OrderListFragment pages alive at
        // once.
        val fragment = supportFragmentManager.fragments.filterIsInstance<OrderListFragment>().first { it.view === page(tab) }
        waitUntil { !fragment.pendingLoad && !fragment.pendingRefresh }
        // Calls page again, which lays the screen out anew, so the returned view reflects the
        // finished load.
        return page(tab)
    }

    /** My orders from the orderList link: countdown, confirm receipt, comment, logistics, cancel, sub-order. */
    @Test
    fun myOrders() {
        val m = signIn()
        val address = homeAddress(m).id
        val unpaid = orders.place(m, address, sku("每日坚果礼盒").id to 1)
        val shipped = orders.place(m, address, sku("氨基酸洁面乳").id to 1)
        orders.markPaid(shipped.orderNo)
        orders.ship(shipped.orderNo)
        // The unpaid order's pay countdown starts from this 30-minute timeout.
        AppGlobals.accessor.setSessionTimeout(30 * 60 * 1000L)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UriRouter.openUri(host, "fish://app?page=orderList")
        val list = open(nextIntent(host)) as OrderListActivity
        waitUntil { list.page(0).views(R.id.item_tv_confirm).size == 1 }
        val all = list.settledPage(0)
        // The pay button counts down the 30 minutes left since the order was placed (a few seconds have passed).
        assertTrue(all.views(R.id.item_tv_pay).single().let { (it as android.widget.TextView).text.toString() } in
                (0L..10L).map { "付款 " + DateUtil.formatDuration(30 * 60 * 1000L - it * 1000) })

        // Only the shipped order has a confirm button, so index 0 is that order; after confirming,
        // it shows a comment button instead.
        all.views(R.id.item_tv_confirm)[0].performClick()
        waitUntil { list.page(0).views(R.id.item_tv_comment).size == 1 }
        assertEquals(OrderRoutes.SUCCESS, shipped.status)

        list.page(0).views(R.id.item_tv_transport)[0].performClick()
        assertEquals(TransportActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)

        list.page(0).views(R.id.item_tv_cancel)[0].performClick()
        waitUntil { unpaid.status == OrderRoutes.CANCEL }

        list.row("氨基酸洁面乳").performClick()
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(SubOrderActivity::class.java.name, detail.component?.className)
        // The row opens the sub-order screen with that order's first sub-order number.
        assertEquals(shipped.subs[0].subOrderNo, detail.getStringExtra(UriRouter.getSubOrderNoKey()))
    }

    @Test
    fun tabsFilterByStatus() {
        val m = signIn()
        val address = homeAddress(m).id
        orders.place(m, address, sku("每日坚果礼盒").id to 1)
        val paid = orders.place(m, address, sku("氨基酸洁面乳").id to 1)
        orders.markPaid(paid.orderNo)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Tab 2 should list only the paid order, not the unpaid one placed before it.
        OrderListActivity.start(host, 2)
        val list = open(shadowOf(host).nextStartedActivity) as OrderListActivity
        waitUntil { list.page(2).views(R.id.item_tv_id).isNotEmpty() }
        assertEquals(listOf("订单号 ${paid.subs[0].subOrderNo}"), list.page(2).views(R.id.item_tv_id).map {
            (it as android.widget.TextView).text.toString()
        })
    }

    /** Scrolling near the end loads the next page; a reload (here after cancelling) starts again from page 1. */
    @Test
    fun paging() {
        val m = signIn()
        val address = homeAddress(m).id
        // With two orders per page, three orders need two page requests.
        orders.itemsPerPage = 2
        repeat(3) { orders.place(m, address, sku("每日坚果礼盒").id to 1) }
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        waitUntil { list.page(0).views(R.id.item_tv_cancel).size == 2 }
        val rows = list.page(0).findViewById<RecyclerView>(R.id.order_recycler_view)
        // A list 50 pixels high lets the scroll reach the end and trigger the next-page load.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 720, 50)
        rows.scrollBy(0, 10000)
        waitUntil { list.page(0).views(R.id.item_tv_cancel).size == 3 }
        // The second request is logged with page 2 in its body.
        assertTrue(backend.log.contains(OrderRoutes.ORDER + "query.json {\"page\":2}"))

        // The page-2 load finishes before the tap. Cancelling then reloads page 1 alone, which
        // holds two orders. With one of the three now cancelled, a single cancel button is left;
        // keeping page 2 as well would leave two.
        list.settledPage(0).views(R.id.item_tv_cancel)[0].performClick()
        waitUntil { list.page(0).views(R.id.item_tv_cancel).size == 1 }
        assertEquals(6, rows.adapter!!.itemCount)
    }
}
