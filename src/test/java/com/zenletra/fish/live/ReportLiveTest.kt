/*
 * Opens LiveReportActivity for another member's live and fills in the report. It picks a type from
 * a wheel dialog, adds a cropped proof picture that is uploaded, and writes a reason before
 * submitting. The saved report and uploaded bytes are checked on the backend. A second test
 * submits with no type.
 */
package com.zenletra.fish.live

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.zenletra.fish.answerCrop
import com.zenletra.fish.answerPick
import com.zenletra.fish.live.widget.LiveReportImageView
import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** Report a live with a type, a proof picture and a reason. */
class ReportLiveTest : LiveTest() {

    private fun open(liveId: Long) = Robolectric.buildActivity(LiveReportActivity::class.java,
            Intent().putExtra(IntentKeys.RouterKeys.liveReportKey(), liveId)).setup().get()

    @Test
    fun reportLive() {
        val me = signIn()
        val live = backend.live().addLive(backend.addMember("13900000003", "主播"), "直播", LiveRoutes.LIVE)
        val report = open(live.id)
        // The type picker is opened only after the report types have been requested, so its wheel
        // has entries.
        waitUntil { backend.log.any { it.contains("reportTypes") } }
        settle()
        report.view<View>(R.id.report_cl_report_content).performClick()
        // pick(1) turns the first wheel to position 1 and confirms; the saved reportType is
        // expected to be 2.
        pick(1)
        // Permissions are granted just before the add-image tap, which needs them.
        grantLivePermissions()
        report.view<View>(R.id.report_rv_add_img).performClick()
        report.answerPick()
        val cropped = report.answerCrop()
        val proofs = report.view<LinearLayout>(R.id.report_ll_proof_img)
        // The proof view gets a URL only once the upload has answered, so submitting earlier would
        // send no proof.
        waitUntil { (proofs.getChildAt(0) as LiveReportImageView).getImgUrl() != null }
        report.view<EditText>(R.id.report_et_reason).setText("虚假宣传商品")
        report.view<View>(R.id.report_tv_submit).performClick()
        waitUntil { report.isFinishing }

        val saved = backend.live().reports.single()
        assertEquals(me.userId, saved.memberId)
        assertEquals(2, saved.reportType)
        assertEquals("虚假宣传商品", saved.reportReason)
        // The uploaded proof must be byte-for-byte the cropped picture.
        assertArrayEquals(cropped.readBytes(), backend.uploaded(saved.reportProof))
    }

    @Test
    fun typeIsRequired() {
        signIn()
        val live = backend.live().addLive(backend.addMember("13900000004", "主播"), "直播", LiveRoutes.LIVE)
        val report = open(live.id)
        // Submitting with no type only shows the toast and saves nothing.
        report.view<View>(R.id.report_tv_submit).performClick()
        assertEquals("请选择要举报的内容", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.live().reports.isEmpty())
    }
}
