package com.zenletra.fish.order

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.account.click
import com.zenletra.fish.pull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CartTabTest : AppTest() {

    private fun openCart() = Robolectric.buildActivity(ShopCartActivity::class.java).setup().get()

    /** Signs in with these products' first skus in the cart (name to amount) and opens it once it lists them. */
    private fun cartWith(vararg lines: Pair<String, Int>): ShopCartActivity {
        val m = signIn()
        lines.forEach { (name, amount) -> addToCart(m, sku(name).id, amount) }
        val cart = openCart()
        waitUntil { cart.views(R.id.item_tv_title).size == lines.size }
        return cart
    }

    /** The cart lists, selects, changes quantities, and deletes in edit mode. */
    @Test
    fun cartTab() {
        val m = signIn()
        val cleanser = sku("氨基酸洁面乳")
        val nuts = sku("每日坚果礼盒")
        val soldOut = product("保湿面霜").skus[1]
        addToCart(m, cleanser.id, 1)
        addToCart(m, nuts.id, 2)
        addToCart(m, soldOut.id, 1)
        val cart = openCart()
        waitUntil { cart.views(R.id.item_tv_title).size == 3 }
        assertEquals(1, cart.views(R.id.item_tv_disable).size)

        // Select all counts only what can be bought: 89 + 2 × 128.
        cart.findViewById<View>(R.id.cart_tv_all).performClick()
        assertEquals("￥345.00", cart.texts(R.id.cart_tv_price)[0])

        cart.row("氨基酸洁面乳").findViewById<View>(R.id.item_count_plus).performClick()
        waitUntil { cart.texts(R.id.cart_tv_price)[0] == "￥434.00" }
        assertEquals(2, orders.carts.first { it.skuId == cleanser.id }.amount)

        // Edit mode clears the selection; the batch delete removes what is picked.
        cart.findViewById<View>(R.id.navigation_tv_right).performClick()
        cart.row("每日坚果礼盒").findViewById<View>(R.id.item_iv_select).performClick()
        cart.row("保湿面霜").findViewById<View>(R.id.item_iv_select).performClick()
        cart.findViewById<View>(R.id.cart_tv_delete).performClick()
        waitUntil { cart.views(R.id.item_tv_title).size == 1 }
        assertEquals(listOf(cleanser.id), orders.carts.map { it.skuId })
    }

    @Test
    fun quantityStopsAtOne() {
        val cart = cartWith("氨基酸洁面乳" to 1)
        cart.row("氨基酸洁面乳").findViewById<View>(R.id.item_count_minus).performClick()
        settle()
        assertEquals("不能再减了", ShadowToast.getTextOfLatestToast())
        assertEquals(1, orders.carts.single().amount)
        assertEquals(0, backend.log.count { it.contains("saveOrUpdate") })
    }

    /** Two quick taps on plus send the same amount, so the row shows what the server keeps. */
    @Test
    fun quickPlusTapsCountOnce() {
        val cart = cartWith("氨基酸洁面乳" to 1)
        val plus = cart.row("氨基酸洁面乳").findViewById<View>(R.id.item_count_plus)
        plus.performClick()
        plus.performClick()
        waitUntil { backend.log.count { it.contains("saveOrUpdate") } == 2 }
        settle()
        assertEquals(2, orders.carts.single().amount)
        assertEquals(listOf("2"), cart.texts(R.id.item_count_txt))
    }

    /** A delete or quantity answer that lands after the cart's view is gone (as a tab switch leaves it) is kept. */
    @Test
    fun answersAfterTheViewIsGone() {
        val cart = cartWith("氨基酸洁面乳" to 1, "每日坚果礼盒" to 2)
        cart.row("每日坚果礼盒").performLongClick()
        ShadowDialog.getLatestDialog().click("删除")
        cart.row("氨基酸洁面乳").findViewById<View>(R.id.item_count_plus).performClick()
        val fragment = cart.supportFragmentManager.fragments.first { it is CartFragment }
        cart.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        waitUntil { backend.log.any { it.contains("saveOrUpdate") } && orders.carts.size == 1 }
        settle()
        cart.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        waitUntil { cart.texts(R.id.item_tv_title) == listOf("氨基酸洁面乳") }
        assertEquals(listOf("2"), cart.texts(R.id.item_count_txt))
    }

    /** Pulling the cart down while logged out asks nothing and leaves no spinner turning. */
    @Test
    fun loggedOutPullStops() {
        val cart = openCart()
        val swipe = cart.findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipe.isRefreshing = true
        swipe.pull()
        settle()
        assertFalse(swipe.isRefreshing)
        assertEquals(0, backend.log.count { it.contains("ShoppingCart") })
    }

    @Test
    fun settleNeedsASelection() {
        val cart = cartWith("氨基酸洁面乳" to 1)
        cart.findViewById<View>(R.id.cart_tv_settle).performClick()
        assertEquals("您还没有选择宝贝哦", ShadowToast.getTextOfLatestToast())
    }

    /** The price breakdown sheet: total, discount and amount to pay; its settle button reports back. */
    @Test
    fun priceBreakdown() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var chosen: CartDiscountDetailsDialog.CartCheckFunctionEnum? = null
        CartDiscountDetailsDialog(host, 8800, 1200, 300, 2, false).apply {
            setSelectListener { chosen = it }
            show()
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("¥100.00", dialog.findViewById<TextView>(R.id.dialog_cart_tv_details_total_price).text.toString())
        assertEquals("¥12.00", dialog.findViewById<TextView>(R.id.dialog_cart_tv_details_total_discount_price).text.toString())
        assertEquals("结算(2)", dialog.findViewById<TextView>(R.id.cart_tv_settle).text.toString())
        dialog.findViewById<View>(R.id.cart_tv_settle).performClick()
        assertEquals(CartDiscountDetailsDialog.CartCheckFunctionEnum.SUBMIT, chosen)
        assertFalse(dialog.isShowing)
    }
}
