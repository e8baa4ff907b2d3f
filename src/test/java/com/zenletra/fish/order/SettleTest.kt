/*
 * Covers the settle screen reached from the shopping cart. settleFromCart opens ShopCartActivity,
 * selects every row, taps settle and opens the SettleActivity that the next intent names. After
 * submitting, each test inspects the orders the backend holds for the member. A successful submit
 * leaves exactly one unpaid order, with the chosen pay type, price and address, and an empty cart.
 * A missing address, or cross-border goods without real-name info, shows a toast and creates no
 * order.
 */
package com.zenletra.fish.order

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.stub.OrderRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettleTest : AppTest() {

    /** Selects the whole cart and settles it: the preview opens the settle screen. */
    private fun settleFromCart(): SettleActivity {
        val cart = Robolectric.buildActivity(ShopCartActivity::class.java).setup().get()
        // Settling before the rows load would select nothing, so the helper waits for at least one
        // title.
        waitUntil { cart.views(R.id.item_tv_title).isNotEmpty() }
        cart.findViewById<View>(R.id.cart_tv_all).performClick()
        cart.findViewById<View>(R.id.cart_tv_settle).performClick()
        val next = nextIntent(cart)
        assertEquals(SettleActivity::class.java.name, next.component?.className)
        // The cast relies on the class-name check just above.
        return open(next) as SettleActivity
    }

    /** The cart's selection is confirmed, submitted with Alipay and left unpaid. */
    @Test
    fun settleScreen() {
        val m = signIn()
        val address = homeAddress(m)
        addToCart(m, sku("氨基酸洁面乳").id, 2)
        grantPayPermissions()
        val settle = settleFromCart()
        assertEquals("王小鱼  13800000000", settle.texts(R.id.item_tv_name)[0])
        assertEquals("实付：￥178.00", settle.texts(R.id.settle_tv_price)[0])

        settle.click(R.id.item_ly_pay_ali)
        settle.findViewById<View>(R.id.settle_tv_submit).performClick()
        val result = nextIntent(settle)
        assertEquals(PayResultActivity::class.java.name, result.component?.className)
        assertFalse(result.getBooleanExtra("success", true))
        val order = orders.ordersOf(m.userId).single()
        assertEquals(OrderRoutes.PAY, order.status)
        assertEquals(OrderRoutes.ALIPAY, order.payType)
        // The 17800 here matches the 178.00 shown on screen, so payPrice is held in hundredths:
        // 178.00 × 100 = 17800.
        assertEquals(17800L, order.payPrice)
        assertEquals(address.id, order.consignee.addressId)
        // Submitting removes the settled items from the backend's cart.
        assertTrue(orders.carts.isEmpty())
    }

    /** A coupon the member holds lowers the price; WeChat can't be reached here, so the order stays unpaid. */
    @Test
    fun couponAndWechat() {
        val m = signIn()
        homeAddress(m)
        // The returned coupon object is what the last assertion reads to see that submitting used
        // it.
        val coupon = account.giveCoupon(m.userId, account.coupons.first { it.name == "全场通用券" })
        addToCart(m, sku("氨基酸洁面乳").id, 2)
        grantPayPermissions()
        val settle = settleFromCart()
        settle.click(R.id.item_ly_coupon)
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.dialog_recycler_view)
        // The dialog's RecyclerView has not been laid out under Robolectric. Measuring and laying
        // it out at 720 by 2000 makes it create the row views that getChildAt(0) needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 2000)
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.item_tv_btn).visibility)
        list.getChildAt(0).performClick()
        // The coupon takes the total from 178.00 to 168.00, and the order below stores 16800.
        assertEquals("实付：￥168.00", settle.texts(R.id.settle_tv_price)[0])

        settle.findViewById<View>(R.id.settle_tv_submit).performClick()
        assertFalse(nextIntent(settle).getBooleanExtra("success", true))
        val order = orders.ordersOf(m.userId).single()
        assertEquals(OrderRoutes.WECHAT, order.payType)
        assertEquals(16800L, order.payPrice)
        assertTrue(coupon.used)
    }

    @Test
    fun crossBorderGoodsNeedRealName() {
        val m = signIn()
        homeAddress(m)
        addToCart(m, sku("保湿面霜").id, 1)
        grantPayPermissions()
        val settle = settleFromCart()
        // The cream triggers exactly one add-real-name row on the settle screen, and submitting
        // without filling it must be refused.
        assertEquals(1, settle.views(R.id.item_tv_add).size)
        settle.findViewById<View>(R.id.settle_tv_submit).performClick()
        // settle runs the pending main-thread work so the toast exists before it is read.
        settle()
        assertEquals("跨境商品需要实名认证，请添加实名信息", ShadowToast.getTextOfLatestToast())
        assertTrue(orders.ordersOf(m.userId).isEmpty())
    }

    @Test
    fun addressIsRequired() {
        val m = signIn()
        addToCart(m, sku("氨基酸洁面乳").id, 1)
        grantPayPermissions()
        val settle = settleFromCart()
        // Without an address, the settle screen shows one empty-address row in its place.
        assertEquals(1, settle.views(R.id.item_tv_empty).size)
        settle.findViewById<View>(R.id.settle_tv_submit).performClick()
        settle()
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast())
        assertTrue(orders.ordersOf(m.userId).isEmpty())
    }
}
