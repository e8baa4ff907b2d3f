/*
 * Checks the screen where the buyer enters return logistics for an approved return. approvedReturn
 * seeds a shipped order, adds a refund on its first line and passes its review. The main test
 * picks a company with the number picker and submits a number. It then checks the stored refund,
 * the result code and the detail's reload. The second test checks the company and number toasts,
 * and that nothing is stored.
 */
package com.zenletra.fish.refunds

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.order.refund.RefundActivity
import com.zenletra.fish.order.refund.RefundExpressActivity
import com.zenletra.stub.OrderRoutes
import com.zenletra.stub.RefundRoutes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ReturnLogisticsTest : AppTest() {

    /**
     * Depth-first search for the first NumberPicker under this view, used to reach the picker
     * inside the company dialog.
     */
    private fun View.firstPicker(): NumberPicker? {
        if (this is NumberPicker) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).firstPicker()?.let { return it }
        return null
    }

    private fun approvedReturn(): Pair<OrderRoutes.SubOrder, OrderRoutes.Line> {
        val order = backend.boughtOrder(signIn())
        val sub = order.subs[0]
        val line = sub.lines[0]
        backend.refunds().addRefund(order, sub, line)
        // After this passed review, the detail is expected to show the return address and the
        // write-logistics action.
        backend.refunds().review(sub.subOrderNo, line.skuId, pass = true)
        return sub to line
    }

    @Test
    fun returnLogistics() {
        val (sub, line) = approvedReturn()
        val from = host()
        RefundActivity.start(from, sub.subOrderNo, line.skuId)
        val detailScreen = from.follow(RefundActivity::class.java)
        val list = detailScreen.findViewById<RecyclerView>(R.id.refund_recycler_view)
        waitUntil { list.count() == 1 }
        assertEquals(View.VISIBLE, list.row(0).findViewById<View>(R.id.refund_ly_address).visibility)
        list.row(0).findViewById<View>(R.id.refund_action_write).performClick()

        // Peeking leaves the intent queued so that follow can still take it; the peeked copy is
        // used later to deliver the result back to the detail.
        val pending = shadowOf(detailScreen).peekNextStartedActivityForResult()
        val screen = detailScreen.follow(RefundExpressActivity::class.java, forResult = true)
        waitUntil { backend.log.any { it.startsWith("doc/api/common/auth/order/expressCompany.json") } }
        // Once the company list request has been seen, settle gives its response time to reach the
        // screen before the company row is tapped.
        settle()
        screen.findViewById<View>(R.id.refund_tv_company).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // Index 1 of the picker must be the company shown as 中通快递, stored with code ZTO.
        picker.window!!.decorView.firstPicker()!!.value = 1
        picker.click("确定")
        assertEquals("中通快递", screen.window.decorView.text(R.id.refund_tv_company))
        screen.findViewById<EditText>(R.id.refund_ed_number).setText("ZT1234567")
        screen.findViewById<View>(R.id.refund_tv_submit).performClick()

        val refund = backend.refunds().refundOf(sub.subOrderNo, line.skuId)!!
        waitUntil { screen.isFinishing }
        assertEquals("ZT1234567", refund.logisticsNo)
        assertEquals("ZTO", refund.logisticsCompanyCode)
        // A saved tracking number moves the refund to WAIT_PAY, and the screen sets RESULT_OK as
        // it finishes.
        assertEquals(RefundRoutes.WAIT_PAY, refund.status)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        // The detail reloads on the result and shows the logistics.
        shadowOf(detailScreen).receiveResult(pending.intent, Activity.RESULT_OK, null)
        waitUntil { list.row(0).text(R.id.refund_tv_state) == "退款中" }
        assertEquals("中通快递 ZT1234567", list.row(0).text(R.id.refund_tv_logistics))
    }

    @Test
    fun logisticsNeedCompanyAndNumber() {
        val (sub, line) = approvedReturn()
        val from = host()
        // Started directly from a host rather than from the detail screen.
        RefundExpressActivity.start(from, sub.subOrderNo, line.skuId, 7)
        val screen = from.follow(RefundExpressActivity::class.java, forResult = true)
        screen.findViewById<View>(R.id.refund_tv_submit).performClick()
        assertEquals("请选择物流公司", ShadowToast.getTextOfLatestToast())
        waitUntil { backend.log.any { it.startsWith("doc/api/common/auth/order/expressCompany.json") } }
        settle()
        screen.findViewById<View>(R.id.refund_tv_company).performClick()
        // Confirming the picker without moving it must still set a company, since the next toast
        // asks only for the number.
        ShadowDialog.getLatestDialog().click("确定")
        screen.findViewById<View>(R.id.refund_tv_submit).performClick()
        assertEquals("请填写物流单号", ShadowToast.getTextOfLatestToast())
        settle()
        // logisticsNo stays null, so neither failed submit stored anything.
        assertEquals(null, backend.refunds().refundOf(sub.subOrderNo, line.skuId)!!.logisticsNo)
    }
}
