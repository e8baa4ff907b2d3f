/*
 * Drives the pay result screen for one unpaid order. It signs in, places an order and starts
 * PayResultActivity through its own start helper from a bare host activity. It then checks the
 * status, price and countdown, and picks Alipay and pays, which records only the pay type. Finally
 * the backend marks the order paid, and cycling the activity's lifecycle makes the screen show
 * success.
 */
package com.zenletra.fish.order

import android.app.Activity
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.app.AppGlobals
import com.zenletra.stub.OrderRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PayResultTest : AppTest() {

    /** An unpaid order offers the pay methods and a countdown; paying again, then the backend's payment. */
    @Test
    fun payResult() {
        val m = signIn()
        val order = orders.place(m, homeAddress(m).id, sku("每日坚果礼盒").id to 1)
        AppGlobals.accessor.setSessionTimeout(30 * 60 * 1000L)
        grantPayPermissions()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PayResultActivity.start(host, payInfoOf(order), false)
        // PayResultActivity.start only fires an intent from the host, so the screen itself is
        // built from the host's next started intent.
        val controller = Robolectric.buildActivity(PayResultActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val screen = controller.get()
        assertEquals("付款失败", screen.texts(R.id.pay_tv_status)[0])
        assertEquals("应付：￥128.00", screen.texts(R.id.pay_tv_price)[0])
        waitUntil { screen.texts(R.id.pay_tv_countdown)[0].isNotEmpty() }
        // The pattern accepts 30:00 and also 29:50 to 29:59, so a few seconds lost between loading
        // and this check do not fail the test.
        assertTrue(screen.texts(R.id.pay_tv_countdown)[0].matches(Regex("请在(30:00|29:5\\d)内完成付款")))

        screen.click(R.id.item_ly_pay_ali)
        screen.click(R.id.pay_ly_pay)
        waitUntil { order.payType == OrderRoutes.ALIPAY }
        settle()
        assertEquals("付款失败", screen.texts(R.id.pay_tv_status)[0])

        orders.markPaid(order.orderNo)
        // Pausing, stopping, restarting and resuming the same controller brings the screen back to
        // the front, so it can pick up the paid state.
        controller.pause().stop().restart().resume()
        waitUntil { screen.texts(R.id.pay_tv_status)[0] == "支付成功" }
        assertEquals(1, screen.views(R.id.pay_tv_order).size)
    }
}
