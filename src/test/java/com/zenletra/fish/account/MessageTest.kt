/*
 * Drives the message centre against the test backend. Three messages go to the signed-in member:
 * two unread order messages and one member message that is already marked read. The centre's rows
 * are then checked for the latest intro text and the unread count. Tapping the order row opens the
 * list for that type, and opening that list marks its messages read on the backend.
 */
package com.zenletra.fish.account

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.message.MsgCenterActivity
import com.zenletra.fish.message.MsgTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MessageTest : AppTest() {

    @Test
    fun messageCentreAndMessagesOfOneType() {
        val me = signIn()
        val account = backend.account()
        account.sendMessage(me.userId, "order", "付款成功", "订单已付款")
        val shipped = account.sendMessage(me.userId, "order", "发货通知", "您的订单已发货")
        // This message is marked read at once, so only the two order messages are unread and the
        // order row's dot can be checked as 2.
        account.sendMessage(me.userId, "member", "会员升级", "恭喜升级").readStatus = 1

        val centre = Robolectric.buildActivity(MsgCenterActivity::class.java).setup().get()
        val rows = centre.view<RecyclerView>(R.id.msg_center_recycler_view)
        // Rows are the three fixed types: system, order, member.
        waitUntil { rows.rowAt(1).findViewById<TextView>(R.id.msg_tv_intro).text.toString() == "您的订单已发货" }
        assertEquals("2", rows.rowAt(1).findViewById<TextView>(R.id.msg_tv_dot).text.toString())
        // No system message was sent, so the system row shows its empty-state text.
        assertEquals("暂无消息", rows.rowAt(0).findViewById<TextView>(R.id.msg_tv_intro).text.toString())
        assertEquals("恭喜升级", rows.rowAt(2).findViewById<TextView>(R.id.msg_tv_intro).text.toString())

        rows.rowAt(1).performClick()
        val next = centre.started()!!
        assertEquals(MsgTypeActivity::class.java.name, next.component?.className)
        val orders = Robolectric.buildActivity(MsgTypeActivity::class.java, next).setup().get()
        assertEquals("交易物流", orders.view<TextView>(R.id.navigation_title).text.toString())
        val list = orders.view<RecyclerView>(R.id.msg_type_recycler_view)
        waitUntil { list.adapter?.itemCount == 2 }
        assertEquals("发货通知", list.rowAt(0).findViewById<TextView>(R.id.msg_tv_title).text.toString())
        waitUntil { shipped.readStatus == 1 }
        // No unread message is left for this member: the member message was read from the start,
        // and opening the order list marked both order messages.
        assertEquals(0, account.messages.count { it.memberId == me.userId && it.readStatus == 0 })
    }
}
