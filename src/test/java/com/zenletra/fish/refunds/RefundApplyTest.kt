/*
 * Walks one refund application from the sub-order detail to the backend. The test grants camera
 * and storage up front and opens the detail for a bought order's first sub-order. It taps the
 * refund button on a SKU row, picks the goods status and reason, adds one photo through the
 * content picker, writes a note and submits. It then checks each field of the stored refund, the
 * line's return quantity and that the refund list is started.
 */
package com.zenletra.fish.refunds

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.order.SubOrderActivity
import com.zenletra.fish.order.refund.RefundApplyActivity
import com.zenletra.fish.order.refund.RefundListActivity
import com.zenletra.stub.RefundRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Locale

class RefundApplyTest : AppTest() {

    @Test
    fun applyForARefund() {
        val me = signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val refunds = backend.refunds()
        val order = backend.boughtOrder(me)
        val sub = order.subs[0]
        val line = sub.lines[0]

        // The sub-order detail's refund button on the SKU row opens the application.
        val from = host()
        SubOrderActivity.start(from, sub.subOrderNo)
        // The detail is opened for a result, so follow reads its intent from the for-result queue.
        val detail = from.follow(SubOrderActivity::class.java, forResult = true)
        val rows = detail.findViewById<RecyclerView>(R.id.order_recycler_view)
        // Four rows are expected, and the SKU row with the refund button sits at position 2.
        waitUntil { rows.count() == 4 }
        rows.row(2).findViewById<View>(R.id.item_tv_refund).performClick()
        val screen = detail.follow(RefundApplyActivity::class.java)
        waitUntil { screen.window.decorView.text(R.id.item_tv_title) == "氨基酸洁面乳" }
        // Prices are in cents: 1990 would show as ¥19.90. Locale.US keeps the decimal point
        // independent of the machine's locale.
        assertEquals(String.format(Locale.US, "¥%.2f", line.price / 100.0), screen.window.decorView.text(R.id.refund_tv_price))

        screen.findViewById<View>(R.id.refund_tv_status).performClick()
        ShadowDialog.getLatestDialog().click("已收到货")
        screen.findViewById<View>(R.id.refund_tv_option).performClick()
        ShadowDialog.getLatestDialog().click("商品质量问题")

        // The add cell opens the picker; the picked photo joins the strip before the add cell.
        val photos = screen.findViewById<RecyclerView>(R.id.refund_recycler_view)
        photos.row(0).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // A three-byte file in the cache dir is handed back as the picked image's file URI.
        val file = File(screen.cacheDir, "cup.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Two cells: the added photo plus the add cell.
        waitUntil { photos.count() == 2 }

        screen.findViewById<EditText>(R.id.refund_et_intro).setText("杯盖漏水")
        screen.findViewById<View>(R.id.refund_tv_submit).performClick()
        waitUntil { refunds.refunds.size == 1 }
        val refund = refunds.refunds[0]
        assertEquals(line.skuId, refund.line.skuId)
        assertEquals(RefundRoutes.RETURN_GOODS, refund.returnType)
        assertEquals("received", refund.goodsStatus)
        assertEquals("商品质量问题", refund.reasonOption)
        assertEquals("杯盖漏水", refund.reason)
        assertEquals(1, refund.pics.size)
        assertTrue(refund.pics[0].startsWith("http://127.0.0.1:${backend.port}/files/"))
        assertEquals(1, line.returnQuantity)
        waitUntil { shadowOf(screen).peekNextStartedActivity()?.component?.className == RefundListActivity::class.java.name }
    }
}
