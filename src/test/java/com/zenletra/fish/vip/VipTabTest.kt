/*
 * Shows the VIP tab fragment in a bare FragmentActivity and checks it for three kinds of member. A
 * level-10 member with one recorded sale sees order, earning and sales figures, a name and a
 * copyable invite code, and can open the order list. The same level cannot apply or open the
 * ranking. A level-0 member sees only the intro.
 */
package com.zenletra.fish.vip

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class VipTabTest : AppTest() {

    @Test
    fun vipTab() {
        val me = signInAt(10)
        val fan = backend.vip().invite(me, "星粉")
        // The sale is recorded as 19900 and 2000. They show as 199.00 sales and 20.00 earnings, so
        // amounts are held in cents.
        backend.vip().recordSale(me, fan, backend.product("保湿面霜").id, 19900, 2000)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.show(VipFragment.create())
        // The figures load asynchronously, so the test waits on the order count before reading the
        // other two.
        waitUntil { host.view<TextView>(R.id.vip_tv_order).text.toString() == "1" }
        assertEquals("20.00", host.view<TextView>(R.id.vip_tv_earning).text.toString())
        assertEquals("199.00", host.view<TextView>(R.id.vip_tv_sales).text.toString())
        // The name is polled on its own, since it can arrive after the figures.
        waitUntil { host.view<TextView>(R.id.vip_tv_name).text.toString() == "小鱼" }
        assertEquals("邀请码：${me.inviteCode}", host.view<TextView>(R.id.vip_tv_id).text.toString())
        assertEquals(View.VISIBLE, host.view<View>(R.id.vip_ly_content).visibility)

        host.view<View>(R.id.vip_tv_id_copy).performClick()
        // Copying places exactly the invite code on the clipboard, without the label prefix.
        assertEquals(me.inviteCode, host.clipboardText())
        host.view<View>(R.id.vip_ly_order).performClick()
        assertEquals(VipOrderListActivity::class.java.name, host.started()?.component?.className)
    }

    @Test
    fun goldMemberBelowPlatinumCannotApplyOrSeeRanking() {
        signInAt(10)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.show(VipFragment.create())
        host.view<View>(R.id.vip_tv_apply).performClick()
        // At level 10, applying shows a dialog that refuses the application.
        assertEquals("您还未达到申请总监的条件，暂时不能申请，继续加油哦",
                ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_message).text.toString())
        host.view<View>(R.id.vip_tv_ranking).performClick()
        assertEquals("暂未开通", ShadowToast.getTextOfLatestToast())
        // The ranking toast replaces navigation; no activity is started.
        assertEquals(null, host.started())
    }

    @Test
    fun nonGoldMemberSeesTheIntro() {
        signInAt(0)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.show(VipFragment.create())
        assertEquals(View.VISIBLE, host.view<View>(R.id.vip_ly_intro).visibility)
        // Level 0 swaps the layouts: the intro is visible and the member content is gone.
        assertEquals(View.GONE, host.view<View>(R.id.vip_ly_content).visibility)
    }
}
