package com.zenletra.fish.order

import android.app.Activity
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.AppGlobals
import com.zenletra.stub.OrderRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OrderListTest : AppTest() {

    /** Job 5: my orders from the orderList link: countdown, confirm receipt, comment, logistics, cancel, sub-order. */
    @Test
    fun myOrders() {
        val m = signIn()
        val address = homeAddress(m).id
        val unpaid = orders.place(m, address, sku("每日坚果礼盒").id to 1)
        val shipped = orders.place(m, address, sku("氨基酸洁面乳").id to 1)
        orders.markPaid(shipped.orderNo)
        orders.ship(shipped.orderNo)
        AppGlobals.accessor.setSessionTimeout(30 * 60 * 1000L)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UriRouter.openUri(host, "fish://app?page=orderList")
        val list = open(nextIntent(host)) as OrderListActivity
        waitUntil { list.page(0).views(R.id.item_tv_confirm).size == 1 }
        val all = list.page(0)
        assertTrue(all.views(R.id.item_tv_pay).single().let { (it as android.widget.TextView).text.startsWith("付款 ") })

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
        OrderListActivity.start(host, 2)
        val list = open(shadowOf(host).nextStartedActivity) as OrderListActivity
        waitUntil { list.page(2).views(R.id.item_tv_id).isNotEmpty() }
        assertEquals(listOf("订单号 ${paid.subs[0].subOrderNo}"), list.page(2).views(R.id.item_tv_id).map {
            (it as android.widget.TextView).text.toString()
        })
    }
}
