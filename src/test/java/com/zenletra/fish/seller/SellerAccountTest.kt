/*
 * Checks the seller account screen's deposit and balance figures against orders built directly in
 * the backend's order routes, and the withdrawal records screen it links to. The shop, its product
 * and both orders exist before the account screen is built, so the screen reads them as it loads.
 */
package com.zenletra.fish.seller

import android.view.View
import android.widget.TextView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.seller.account.SellerAccountActivity
import com.zenletra.fish.seller.account.SellerTradeListActivity
import com.zenletra.stub.OrderRoutes
import com.zenletra.stub.SellerRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The seller account and its withdrawal records. */
class SellerAccountTest : AppTest() {

    @Test
    fun sellerAccount() {
        val me = backend.addMember("13800000000")
        val shop = backend.seller().openShop(me)
        signIn(me)
        // The shop's product sold in a paid order (2 × 59.00) and in an unpaid one: the balance is what was paid.
        val orders = backend.extras["orders"] as OrderRoutes
        val item = SellerRoutes.Item(backend.newId(), shop.shopId).also { backend.seller().items[it.itemId] = it }
        // Each call adds an order for a new buyer with one line for the shop's item at 5900, using
        // the given quantity, and leaves it unpaid.
        fun order(quantity: Int) = OrderRoutes.Order(backend.newId(), "O${backend.newId()}", backend.addMember().userId, "normal",
                System.currentTimeMillis(), listOf(OrderRoutes.SubOrder(backend.newId(), "S${backend.newId()}", 0, orders.suppliers[0],
                listOf(OrderRoutes.Line(backend.newId(), backend.newId(), item.itemId, "坚果礼盒", "500g", "规格", null, 5900, 5900, quantity)), 0)),
                null, 0, "").also { orders.orders.add(it) }
        // Paid: 2 × 5900 = 11800 hundredths, which is the ¥118.00 checked below; the quantity-1
        // order adds nothing.
        orders.markPaid(order(2).orderNo)
        order(1)
        val account = Robolectric.buildActivity(SellerAccountActivity::class.java).setup().get()
        // The balance is checked only after the deposit figure has arrived.
        waitUntil { account.view<TextView>(R.id.account_tv_deposit).text.toString() == "¥500.00" }
        assertEquals("¥118.00", account.view<TextView>(R.id.account_tv_balance).text.toString())
        account.view<View>(R.id.account_tv_trade_list).performClick()
        assertEquals(SellerTradeListActivity::class.java.name, account.started()!!.component!!.className)
    }

    @Test
    fun sellerTradeList() {
        signIn()
        val records = Robolectric.buildActivity(SellerTradeListActivity::class.java).setup().get()
        assertEquals("提现记录", records.view<TextView>(R.id.navigation_title).text.toString())
        records.view<View>(R.id.navigation_iv_left).performClick()
        // The left navigation button finishes the screen.
        assertTrue(records.isFinishing)
    }
}
