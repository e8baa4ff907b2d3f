/*
 * Checks the refund detail screen for one pending refund of a two-unit line. It opens the detail
 * for that sub-order and SKU and checks the row's state, title, count, amount and reason. It then
 * copies the order number and cancels the refund through the confirm dialog. Last, it follows the
 * re-apply action to the application screen.
 */
package com.zenletra.fish.refunds

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.order.refund.RefundActivity
import com.zenletra.fish.order.refund.RefundApplyActivity
import com.zenletra.fish.push.IntentKeys
import com.zenletra.stub.RefundRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

class RefundDetailTest : AppTest() {

    @Test
    fun refundDetail() {
        val me = signIn()
        val order = backend.boughtOrder(me, count = 2)
        val sub = order.subs[0]
        val line = sub.lines[0]
        backend.refunds().addRefund(order, sub, line)

        val from = host()
        RefundActivity.start(from, sub.subOrderNo, line.skuId)
        val screen = from.follow(RefundActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.refund_recycler_view)
        waitUntil { list.count() == 1 }
        var detail = list.row(0)
        assertEquals("待处理", detail.text(R.id.refund_tv_state))
        assertEquals("氨基酸洁面乳", detail.text(R.id.refund_tv_title))
        assertEquals("x2", detail.text(R.id.refund_tv_count))
        // The amount covers both units: a price of 1990 cents gives 3980 and shows as ￥39.80.
        assertEquals(String.format(Locale.US, "退款金额：￥%.2f", line.price * 2 / 100.0), detail.text(R.id.refund_tv_price))
        assertEquals("退款原因：商品质量问题", detail.text(R.id.refund_tv_reason))
        // Re-applying is hidden while the refund is pending.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.refund_action_apply).visibility)

        detail.findViewById<View>(R.id.refund_tv_copy).performClick()
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(order.orderNo, clipboard.primaryClip!!.getItemAt(0).text.toString())

        detail.findViewById<View>(R.id.refund_action_cancel).performClick()
        ShadowDialog.getLatestDialog().click("确定")
        // Cancelling moves the refund to NO_RETURN and gives the line's return quantity back, down
        // to 0.
        waitUntil { backend.refunds().refundOf(sub.subOrderNo, line.skuId)!!.status == RefundRoutes.NO_RETURN }
        assertEquals(0, line.returnQuantity)
        waitUntil { list.row(0).text(R.id.refund_tv_state) == "没有退单" }
        // Fetch the row again after the reload instead of reusing the earlier view.
        detail = list.row(0)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.refund_action_cancel).visibility)

        detail.findViewById<View>(R.id.refund_action_apply).performClick()
        val apply = screen.follow(RefundApplyActivity::class.java)
        assertEquals(sub.subOrderNo, apply.intent.getStringExtra(IntentKeys.RouterKeys.KEY_SUB_ORDER_ID))
        // The application is opened for the same sub-order, with the flag that asks it to show the
        // return details.
        assertTrue(apply.intent.getBooleanExtra(IntentKeys.RouterKeys.KEY_SHOW_RETURN_DETAIL, false))
    }
}
