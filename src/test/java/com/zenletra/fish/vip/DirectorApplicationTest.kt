/*
 * Goes through the director application form and the result screen that follows it. The form posts
 * the reason and the phone to the backend and then hands over to VipApplyResultActivity. That
 * screen closes on its own after a delay. A second submission by the same member must be refused
 * while the first one is still held.
 */
package com.zenletra.fish.vip

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class DirectorApplicationTest : AppTest() {

    @Test
    fun directorApplication() {
        val me = signInAt(20)
        val form = Robolectric.buildActivity(VipApplyActivity::class.java).setup().get()
        form.view<EditText>(R.id.vip_ed_apply).setText("团队已有50人")
        // The submit button stays disabled while the phone field is empty, even after the reason
        // has been typed.
        assertFalse(form.view<View>(R.id.vip_tv_apply).isEnabled)
        form.view<EditText>(R.id.vip_ed_phone).setText("13900000000")
        form.view<View>(R.id.vip_tv_apply).performClick()
        waitUntil { form.isFinishing }
        assertEquals(VipApplyResultActivity::class.java.name, form.started()?.component?.className)
        // Exactly one application must be stored, and it must carry the signed-in member's id
        // together with both typed fields.
        val sent = backend.vip().applications.single()
        assertEquals(me.userId, sent.memberId)
        assertEquals("团队已有50人", sent.remark)
        assertEquals("13900000000", sent.mobile)

        val result = Robolectric.buildActivity(VipApplyResultActivity::class.java).setup().get()
        // The main looper clock is moved on 4.1 seconds, so the screen's delayed close is shown to
        // happen within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100))
        assertEquals("返回", result.view<TextView>(R.id.vip_tv_back).text.toString())
        assertTrue(result.isFinishing)
    }

    @Test
    fun secondApplicationIsRefused() {
        signInAt(20)
        val form = Robolectric.buildActivity(VipApplyActivity::class.java).setup().get()
        form.view<EditText>(R.id.vip_ed_phone).setText("13900000000")
        form.view<View>(R.id.vip_tv_apply).performClick()
        waitUntil { form.isFinishing }
        val again = Robolectric.buildActivity(VipApplyActivity::class.java).setup().get()
        again.view<EditText>(R.id.vip_ed_phone).setText("13900000000")
        again.view<View>(R.id.vip_tv_apply).performClick()
        // The refusal comes back asynchronously as a toast, and the form stays open so the member
        // sees it.
        waitUntil { ShadowToast.getTextOfLatestToast() == "您已提交过申请，请耐心等待" }
        assertFalse(again.isFinishing)
        // The refused attempt adds nothing, so the backend still holds only the first application.
        assertEquals(1, backend.vip().applications.size)
    }
}
