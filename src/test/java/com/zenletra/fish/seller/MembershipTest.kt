package com.zenletra.fish.seller

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.push.IntentKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

/** Job 3: buying the membership, its result, and the upgrade page. */
class MembershipTest : AppTest() {

    @Test
    fun membershipPurchase() {
        val me = signIn()
        val buy = Robolectric.buildActivity(BuyVipActivity::class.java).setup().get()
        buy.view<View>(R.id.vip_buy_tv_next).performClick()
        waitUntil { backend.seller().payments.isNotEmpty() }
        val order = backend.seller().payments.single()
        assertFalse(order.paid)
        assertEquals(0, me.level)

        backend.seller().markVipPaid(order.tradeNo)
        assertEquals(10, me.level)
        val result = Robolectric.buildActivity(VipPayResultActivity::class.java, Intent()
                .putExtra(IntentKeys.RouterKeys.payStatusKey(), SellerResp.PayResult.SUCCESS.status)).setup().get()
        assertEquals("恭喜您升级成为会员", result.view<TextView>(R.id.shop_pay_tv_desc).text.toString())
        result.view<View>(R.id.shop_pay_tv_vip).performClick()
        assertEquals(HomeActivity::class.java.name, result.started()!!.component!!.className)
    }

    @Test
    fun failedPaymentOffersRetry() {
        signIn()
        val result = Robolectric.buildActivity(VipPayResultActivity::class.java, Intent()
                .putExtra(IntentKeys.RouterKeys.payStatusKey(), SellerResp.PayResult.FAIL.status)).setup().get()
        assertEquals(View.GONE, result.view<View>(R.id.shop_pay_tv_vip).visibility)
        result.view<View>(R.id.shop_tv_pay_again).performClick()
        assertEquals(BuyVipActivity::class.java.name, result.started()!!.component!!.className)

        val upgrade = Robolectric.buildActivity(BecomeVipActivity::class.java).setup().get()
        upgrade.view<View>(R.id.shop_tv_back).performClick()
        assertEquals(HomeActivity::class.java.name, upgrade.started()!!.component!!.className)
    }
}
