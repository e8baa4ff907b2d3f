/*
 * Drives the membership purchase, its result screen and the upgrade page against the backend. Each
 * test signs in, then builds one Robolectric activity, taps a view and checks either the next
 * started intent or the backend's payment and member state. Every intent is read through
 * started(), which consumes the next started activity, so each one can be read only once.
 */
package com.zenletra.fish.seller

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.order.grantPayPermissions
import com.zenletra.fish.push.IntentKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

/** Buying the membership, its result, and the upgrade page. */
class MembershipTest : AppTest() {

    /** The server makes an order; Alipay leaves it unpaid and the failure result opens. */
    @Test
    fun buyVip() {
        // The returned member is checked later, because its level changes only when the backend
        // marks the order paid.
        val me = signIn()
        grantPayPermissions()
        val buy = Robolectric.buildActivity(BuyVipActivity::class.java).setup().get()
        buy.view<View>(R.id.vip_buy_tv_next).performClick()
        waitUntil(10000) { buy.isFinishing }
        val result = buy.started()!!
        assertEquals(VipPayResultActivity::class.java.name, result.component!!.className)
        // The outcome travels as an int extra under payStatusKey, the same key the result screen
        // is given in the two tests below.
        assertEquals(SellerResp.PayResult.FAIL.status, result.getIntExtra(IntentKeys.RouterKeys.payStatusKey(), 0))
        val order = backend.seller().payments.single()
        assertFalse(order.paid)
        // The order exists but is unpaid, so the member is still at level 0.
        assertEquals(0, me.level)

        // Only Alipay's notice marks it paid.
        backend.seller().markVipPaid(order.tradeNo)
        // Level goes from 0 to 10 only through markVipPaid, never through the client's own pay
        // result.
        assertEquals(10, me.level)
    }

    @Test
    fun vipPayResult() {
        signIn()
        val result = Robolectric.buildActivity(VipPayResultActivity::class.java, Intent()
                .putExtra(IntentKeys.RouterKeys.payStatusKey(), SellerResp.PayResult.SUCCESS.status)).setup().get()
        // A SUCCESS status selects the congratulation text in the description view.
        assertEquals("恭喜您升级成为会员", result.view<TextView>(R.id.shop_pay_tv_desc).text.toString())
        result.view<View>(R.id.shop_pay_tv_vip).performClick()
        val home = Robolectric.buildActivity(HomeActivity::class.java, result.started()).setup().get()
        // The membership button starts the home screen with an intent that opens pager item 1.
        assertEquals(1, home.view<ViewPager>(R.id.home_pager).currentItem)
    }

    @Test
    fun failedVipPaymentOffersRetry() {
        signIn()
        val result = Robolectric.buildActivity(VipPayResultActivity::class.java, Intent()
                .putExtra(IntentKeys.RouterKeys.payStatusKey(), SellerResp.PayResult.FAIL.status)).setup().get()
        // On failure the membership button is gone, and only the retry is offered.
        assertEquals(View.GONE, result.view<View>(R.id.shop_pay_tv_vip).visibility)
        result.view<View>(R.id.shop_tv_pay_again).performClick()
        assertEquals(BuyVipActivity::class.java.name, result.started()!!.component!!.className)
    }

    @Test
    fun becomeVip() {
        signIn()
        val upgrade = Robolectric.buildActivity(BecomeVipActivity::class.java).setup().get()
        upgrade.view<View>(R.id.shop_tv_back).performClick()
        // The back view leads to the home screen, not to the previous activity.
        assertEquals(HomeActivity::class.java.name, upgrade.started()!!.component!!.className)
    }
}
