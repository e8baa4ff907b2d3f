/*
 * Checks the rules the refund application enforces before and after it submits. openApply seeds an
 * order, shipped or not, starts the application for its first line and waits for the product
 * title. choose taps a row and picks an option in the dialog that opens. The tests cover the
 * missing-reason and missing-photo toasts, the money-only refund of an unshipped order, and the
 * refusal when the SKU already has a refund.
 */
package com.zenletra.fish.refunds

import android.view.View
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.order.refund.RefundApplyActivity
import com.zenletra.stub.OrderRoutes
import com.zenletra.stub.RefundRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class RefundApplyRulesTest : AppTest() {

    /**
     * Set by each openApply call so that a test can refer to the order it opened.
     */
    private lateinit var order: OrderRoutes.Order

    private fun openApply(shipped: Boolean): RefundApplyActivity {
        order = backend.boughtOrder(signIn(), shipped = shipped)
        val from = host()
        RefundApplyActivity.start(from, order.subs[0].subOrderNo, order.subs[0].lines[0].skuId)
        return from.follow(RefundApplyActivity::class.java).also { screen ->
            waitUntil { screen.window.decorView.text(R.id.item_tv_title) == "氨基酸洁面乳" }
        }
    }

    private fun RefundApplyActivity.choose(rowId: Int, option: String) {
        findViewById<View>(rowId).performClick()
        ShadowDialog.getLatestDialog().click(option)
    }

    @Test
    fun reasonAndPhotosOfReceivedGoodsAreRequired() {
        val screen = openApply(shipped = true)
        // Submitting with nothing chosen stops at the reason check.
        screen.findViewById<View>(R.id.refund_tv_submit).performClick()
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast())
        screen.choose(R.id.refund_tv_status, "已收到货")
        screen.choose(R.id.refund_tv_option, "卖家发错货")
        screen.findViewById<View>(R.id.refund_tv_submit).performClick()
        assertEquals("请上传退货商品图片", ShadowToast.getTextOfLatestToast())
        // Checked after settle, so a request sent by mistake would have had time to reach the
        // backend.
        settle()
        assertEquals(0, backend.refunds().refunds.size)
    }

    @Test
    fun anOrderNotShippedOnlyRefundsTheMoney() {
        val screen = openApply(shipped = false)
        // An unshipped order hides the goods-status row, so no received-or-not choice is offered.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.refund_ly_status).visibility)
        screen.findViewById<View>(R.id.refund_tv_option).performClick()
        // The not-received reasons; no photo is needed.
        assertNotNull(ShadowDialog.getLatestDialog().window!!.decorView.withText("未按约定时间发货"))
        ShadowDialog.getLatestDialog().click("拍错/多拍/不想要")
        screen.findViewById<View>(R.id.refund_tv_submit).performClick()
        val refunds = backend.refunds().refunds
        waitUntil { refunds.size == 1 }
        assertEquals(RefundRoutes.REFUND_ONLY, refunds[0].returnType)
        assertEquals("拍错/多拍/不想要", refunds[0].reasonOption)
    }

    @Test
    fun aSkuAlreadyInRefundIsRefused() {
        val screen = openApply(shipped = false)
        // The refund is added on the backend after the screen has opened, so only the submit can
        // run into it; the count stays at this one refund.
        backend.refunds().addRefund(order, order.subs[0], order.subs[0].lines[0], RefundRoutes.REFUND_ONLY)
        screen.choose(R.id.refund_tv_option, "商品缺货")
        screen.findViewById<View>(R.id.refund_tv_submit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "该商品已申请退款" }
        assertEquals(1, backend.refunds().refunds.size)
    }
}
