package com.zenletra.fish.order

import android.app.Activity
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.stub.OrderRoutes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class SubOrderTest : AppTest() {

    /** A sub-order from its link: status, consignee, goods; confirm receipt. */
    @Test
    fun subOrderDetail() {
        val m = signIn()
        val order = orders.place(m, homeAddress(m).id, sku("氨基酸洁面乳").id to 2)
        // Marking the order paid and then shipped puts it in the awaiting-receipt state, where the
        // confirm button the test waits for is shown.
        orders.markPaid(order.orderNo)
        orders.ship(order.orderNo)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UriRouter.openUri(host, "fish://app?page=subOrderDetail&subOrderNo=${order.subs[0].subOrderNo}")
        val screen = open(nextIntent(host))
        waitUntil { screen.views(R.id.order_tv_confirm).isNotEmpty() }
        assertEquals("待收货", screen.texts(R.id.order_tv_status)[0])
        assertEquals("王小鱼 13800000000", screen.texts(R.id.order_tv_name)[0])
        assertEquals(listOf("x2"), screen.texts(R.id.item_tv_count))

        screen.click(R.id.order_tv_confirm)
        // The comment button taking the confirm button's place shows that the screen has applied
        // the confirmed receipt.
        waitUntil { screen.views(R.id.order_tv_comment).isNotEmpty() }
        assertEquals(OrderRoutes.SUCCESS, order.status)
    }
}
