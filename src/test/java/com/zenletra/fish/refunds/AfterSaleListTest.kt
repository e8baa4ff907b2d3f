/*
 * Seeds eight bought orders for the signed-in member, each with a refund on its first line, and
 * sets refunds to page six at a time. It then opens the after-sale list from the Mine tab and
 * checks the row order, the paging and the detail screen that a row leads to.
 */
package com.zenletra.fish.refunds

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.mine.MineFragment
import com.zenletra.fish.order.refund.RefundActivity
import com.zenletra.fish.order.refund.RefundListActivity
import com.zenletra.fish.push.WGRouter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class AfterSaleListTest : AppTest() {

    @Test
    fun afterSaleList() {
        val me = signIn()
        val refunds = backend.refunds()
        refunds.itemsPerPage = 6
        val orders = (1..8).map { backend.boughtOrder(me) }
        orders.forEach { refunds.addRefund(it, it.subs[0], it.subs[0].lines[0]) }

        // The Mine tab's after-sale row opens the list.
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        from.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment.create()).commitNow()
        from.findViewById<View>(R.id.mine_ly_order_after_sale).performClick()
        val screen = from.follow(RefundListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.refund_recycler_view)
        // With six per page, the first load holds six of the eight refunds.
        waitUntil { list.count() == 6 }
        // Newest first, one row per refunded SKU.
        assertEquals("订单号 ${orders[7].orderNo}", list.row(0).text(R.id.item_tv_date))
        assertEquals("[退货退款] 待处理", list.row(0).text(R.id.item_tv_status))
        assertEquals("氨基酸洁面乳", list.row(0).text(R.id.item_tv_title))

        // Scrolling near the end loads the next page.
        list.scrollToEnd()
        // The second page brings the remaining two, for 8 rows.
        waitUntil { list.count() == 8 }

        // Row 7 is the last and oldest and belongs to orders[0]; its sub-order number and SKU id
        // must reach the detail screen.
        list.row(7).performClick()
        val detail = screen.follow(RefundActivity::class.java)
        assertEquals(orders[0].subs[0].subOrderNo, detail.intent.getStringExtra(WGRouter.KEY_ORDER_ID))
        assertEquals(orders[0].subs[0].lines[0].skuId, detail.intent.getLongExtra(WGRouter.KEY_SKU_ID, 0))
    }
}
