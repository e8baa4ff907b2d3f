/*
 * Opens OrderEditActivity on a backend order's number and checks address changes on a paid order
 * that has not shipped. Picking goes through AddressListActivity, started for a result, and the
 * test answers it by hand with the chosen address id. Saving finishes the screen and moves the
 * order's consignee to that address. A second test backdates the payment past the edit window and
 * checks that the countdown shows zero and saving is disabled.
 */
package com.zenletra.fish.order

import android.app.Activity
import android.content.Intent
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.mine.AddressListActivity
import com.zenletra.fish.push.IntentKeys
import com.zenletra.stub.OrderRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Serializable

class OrderEditTest : AppTest() {

    private fun openEdit(order: OrderRoutes.Order): OrderEditActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderEditActivity::class.java)
                .putExtra(IntentKeys.RouterKeys.orderNoKey(), order.orderNo)
        return Robolectric.buildActivity(OrderEditActivity::class.java, intent).setup().get()
    }

    /** A paid order, not yet shipped, gets the address picked from the address list. */
    @Test
    fun changeAddress() {
        val m = signIn()
        val office = account.addAddress(m.userId, "王小鱼", "13900000000", "浙江省", "杭州市", "滨江区", "网商路2号")
        val order = orders.place(m, homeAddress(m).id, sku("氨基酸洁面乳").id to 1)
        orders.markPaid(order.orderNo)
        // Loads the member's two addresses into AccountManager before the screen opens. The
        // picker's answer below carries only an id, yet the screen then shows the full office
        // address.
        AccountManager.loadAddresses(null)
        waitUntil { AccountManager.addresses.size == 2 }
        val screen = openEdit(order)
        waitUntil { screen.texts(R.id.order_tv_name)[0] == "收货人：王小鱼  13800000000" }

        screen.click(R.id.order_ly_addr)
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(AddressListActivity::class.java.name, pick.intent.component?.className)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                Intent().putExtra(UriRouter.addressIdKey, office.id as Serializable))
        assertEquals("收货地址：浙江省 杭州市 滨江区 网商路2号", screen.texts(R.id.order_tv_addr)[0])
        screen.click(R.id.order_tv_edit)
        waitUntil { screen.isFinishing }
        assertEquals(office.id, order.consignee.addressId)
    }

    @Test
    fun editWindowCloses() {
        val m = signIn()
        val order = orders.place(m, homeAddress(m).id, sku("氨基酸洁面乳").id to 1)
        // The payment is stamped 31 minutes in the past, so the screen opens with no edit time
        // left.
        orders.markPaid(order.orderNo, System.currentTimeMillis() - 31 * 60 * 1000L)
        val screen = openEdit(order)
        waitUntil { screen.texts(R.id.order_tv_tips).isNotEmpty() }
        assertEquals("请在 00:00 内完成修改！", screen.texts(R.id.order_tv_tips)[0])
        assertFalse(screen.findViewById<android.view.View>(R.id.order_tv_edit).isEnabled)
    }
}
