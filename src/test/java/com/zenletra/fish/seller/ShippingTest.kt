/*
 * Ships a paid sub-order through the express input screen. paidSubOrder puts an order with one
 * sub-order into the backend's order routes and sets it to SHIP. open starts the screen through
 * its own start method on a bare host activity. Each test chooses a shipping type on the wheel
 * picker, fills what that type needs, taps next, and checks the sub-order fields the backend
 * wrote.
 */
package com.zenletra.fish.seller

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.seller.transport.SellerTransInputActiivty
import com.zenletra.stub.OrderRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shipping a sub-order by express or for pick-up. */
class ShippingTest : AppTest() {

    /** A paid order of one sub-order, waiting to be shipped. */
    private fun paidSubOrder(): OrderRoutes.SubOrder {
        val orders = backend.extras["orders"] as OrderRoutes
        // One line with quantity 1, for a product id not tied to any shop item.
        val line = OrderRoutes.Line(backend.newId(), backend.newId(), backend.newId(), "坚果礼盒", "500g", "规格", null, 5900, 5900, 1)
        val sub = OrderRoutes.SubOrder(backend.newId(), "S${backend.newId()}", 0, orders.suppliers[0], listOf(line), 0)
        val buyer = backend.addMember("13700000000")
        orders.orders.add(OrderRoutes.Order(backend.newId(), "O${backend.newId()}", buyer.userId, "normal",
                System.currentTimeMillis(), listOf(sub), null, 0, ""))
        // The stored order holds this same sub object, so the status set here and the fields the
        // backend writes later are both seen through sub.
        sub.status = OrderRoutes.SHIP
        return sub
    }

    private fun open(sub: OrderRoutes.SubOrder): SellerTransInputActiivty {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SellerTransInputActiivty.start(host, sub.subOrderNo, 7)
        // Built from the intent start sent for a result, so the screen gets the extras start put
        // on it.
        return Robolectric.buildActivity(SellerTransInputActiivty::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
    }

    @Test
    fun shipSubOrder() {
        val me = backend.addMember("13800000000")
        backend.seller().openShop(me)
        signIn(me)
        val sub = paidSubOrder()
        val screen = open(sub)
        settle()
        screen.view<View>(R.id.ll_trans_type).performClick()
        // Type position 0 leads to the company and tracking number fields; position 1, used below,
        // needs neither.
        pick(0)
        screen.view<View>(R.id.ll_trans_company).performClick()
        // Company position 1 gives the name and code asserted below.
        pick(1)
        screen.view<EditText>(R.id.ed_trans_id).setText("ZT1234567")
        assertTrue(screen.view<View>(R.id.tv_next).isEnabled)
        screen.view<View>(R.id.tv_next).performClick()
        waitUntil { screen.isFinishing }
        assertEquals(listOf(OrderRoutes.DELIVERY, "中通快递", "ZTO", "ZT1234567"),
                listOf(sub.status, sub.expressCompany, sub.expressCode, sub.expressNo))
        // After shipping, the screen returns RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun pickUpNeedsNoTrackingNumber() {
        val me = backend.addMember("13800000000")
        backend.seller().openShop(me)
        signIn(me)
        val sub = paidSubOrder()
        val screen = open(sub)
        settle()
        screen.view<View>(R.id.ll_trans_type).performClick()
        pick(1)
        // Pick-up enables next without a tracking number.
        assertTrue(screen.view<View>(R.id.tv_next).isEnabled)
        screen.view<View>(R.id.tv_next).performClick()
        waitUntil { screen.isFinishing }
        // Pick-up still moves the sub-order to DELIVERY, with the company field holding the
        // pick-up label.
        assertEquals(listOf(OrderRoutes.DELIVERY, "到店自取"), listOf(sub.status, sub.expressCompany))
    }
}
