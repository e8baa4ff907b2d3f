/*
 * Tests the logistics screens. logistics places, pays and ships a one-item order and adds a trace
 * event to its sub-order. It opens the transport link and reads the company, express number,
 * events and consignee. parcelsOfAnOrder orders the cross-border cream with a default verified
 * identity plus a second product. The order ships as two sub-orders, and picking the second parcel
 * must start TransportActivity with that sub-order's number.
 */
package com.zenletra.fish.order

import android.app.Activity
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TransportTest : AppTest() {

    /** The transport link shows the parcel's company, number, events and the consignee. */
    @Test
    fun logistics() {
        val m = signIn()
        val order = orders.place(m, homeAddress(m).id, sku("氨基酸洁面乳").id to 1)
        orders.markPaid(order.orderNo)
        orders.ship(order.orderNo)
        val sub = order.subs[0]
        orders.addTrace(sub.subOrderNo, "【杭州】派送中")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UriRouter.openUri(host, "fish://app?page=transport&subOrderNo=${sub.subOrderNo}")
        val screen = open(nextIntent(host))
        // Waiting for the added event makes sure the trace list has loaded. The first title row
        // holds the company and the later rows hold the events.
        waitUntil { screen.texts(R.id.item_tv_title).contains("【杭州】派送中") }
        assertEquals("顺丰速运", screen.texts(R.id.item_tv_title)[0])
        assertEquals("运单号：${sub.expressNo}", screen.texts(R.id.item_tv_content)[0])
        assertTrue(screen.texts(R.id.item_tv_title).contains("【自营仓】已揽收"))
        assertEquals("王小鱼 13800000000", screen.texts(R.id.transport_tv_name)[0])
    }

    /** An order shipped in two parcels lists them; picking one shows its logistics. */
    @Test
    fun parcelsOfAnOrder() {
        val m = signIn()
        // The cream is cross-border goods, which SettleTest shows need real-name info, so a
        // default verified identity is added and passed when placing the order.
        val verified = account.addVerified(m.userId, "王小鱼", "330106199001011234", default = true)
        val order = orders.place(m, homeAddress(m).id, sku("保湿面霜").id to 1, sku("每日坚果礼盒").id to 1,
                verifiedId = verified.id)
        orders.markPaid(order.orderNo)
        orders.ship(order.orderNo)
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        // The single order gives exactly one transport button on the first page.
        waitUntil { list.page(0).views(R.id.item_tv_transport).size == 1 }
        list.page(0).views(R.id.item_tv_transport)[0].performClick()
        val parcels = open(shadowOf(list).nextStartedActivity)
        waitUntil { parcels.views(R.id.item_tv_id).size == 2 }
        parcels.views(R.id.item_tv_id)[1].row().performClick()
        val track = shadowOf(parcels).nextStartedActivity
        assertEquals(TransportActivity::class.java.name, track.component?.className)
        // The extra's key comes from UriRouter.getSubOrderNoKey, so a change to that key does not
        // break this check.
        assertEquals(order.subs[1].subOrderNo, track.getStringExtra(UriRouter.getSubOrderNoKey()))
    }
}
