package com.zenletra.fish.seller

import android.view.View
import android.widget.TextView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.seller.account.SellerAccountActivity
import com.zenletra.fish.seller.account.SellerTradeListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Job 8: the seller account and its withdrawal records. */
class SellerAccountTest : AppTest() {

    @Test
    fun sellerAccount() {
        val me = backend.addMember("13800000000")
        backend.seller().openShop(me)
        signIn(me)
        val account = Robolectric.buildActivity(SellerAccountActivity::class.java).setup().get()
        waitUntil { account.view<TextView>(R.id.account_tv_deposit).text.toString() == "¥500.00" }
        assertEquals("¥0.00", account.view<TextView>(R.id.account_tv_balance).text.toString())
        account.view<View>(R.id.account_tv_trade_list).performClick()
        assertEquals(SellerTradeListActivity::class.java.name, account.started()!!.component!!.className)
    }

    @Test
    fun sellerTradeList() {
        signIn()
        val records = Robolectric.buildActivity(SellerTradeListActivity::class.java).setup().get()
        assertEquals("提现记录", records.view<TextView>(R.id.navigation_title).text.toString())
        records.view<View>(R.id.navigation_iv_left).performClick()
        assertTrue(records.isFinishing)
    }
}
