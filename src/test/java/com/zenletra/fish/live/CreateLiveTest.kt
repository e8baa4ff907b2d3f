package com.zenletra.fish.live

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenletra.fish.R
import com.zenletra.fish.answerCrop
import com.zenletra.fish.answerPick
import com.zenletra.fish.prod.ProdPool
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** Job 1 (part 1): create a live — identity check, title, cover (picker → square crop → upload), products. */
class CreateLiveTest : LiveTest() {

    @Test
    fun createLive() {
        val me = signIn()
        backend.verify(me.userId)
        val prod = backend.catalogue().addProduct("直播好物", 2, 21, 9900, 8900, 8900, "默认" to 10)
        grantLivePermissions()
        val apply = Robolectric.buildActivity(LiveApplyActivity::class.java).setup().get()
        ProdPool.instance.add(prod.asLiveProd())

        apply.view<EditText>(R.id.live_ed_title).setText("周末好物")
        apply.view<View>(R.id.live_iv_cover).performClick()
        apply.answerPick()
        val cropped = apply.answerCrop()
        waitUntil { backend.log.any { it.startsWith("doc/api/common/upload.json") } }
        settle()
        apply.view<TextView>(R.id.live_tv_btn).performClick()
        waitUntil { apply.isFinishing }

        val live = backend.live().lives.values.single()
        assertEquals("周末好物", live.name)
        assertEquals(me.userId, live.anchorId)
        assertEquals(listOf(prod.id), live.items)
        assertArrayEquals(cropped.readBytes(), backend.uploaded(live.cover))
        assertEquals(LiveRoutes.RESERVE, live.status)
        assertTrue(apply.startedClasses().contains(LivePushActivity::class.java.name))
    }

    @Test
    fun titleIsRequired() {
        val me = signIn()
        backend.verify(me.userId)
        grantLivePermissions()
        val apply = Robolectric.buildActivity(LiveApplyActivity::class.java).setup().get()
        apply.view<TextView>(R.id.live_tv_btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入直播标题" }
        assertTrue(backend.live().lives.isEmpty())
    }

    @Test
    fun reservationMustBeHalfAnHourAhead() {
        signIn()
        val apply = Robolectric.buildActivity(LiveApplyActivity::class.java).setup().get()
        apply.view<View>(R.id.live_tv_reservation).performClick()
        apply.view<View>(R.id.live_tv_date).performClick()
        // The picker opens at the current time; confirming it is too early.
        clickInDialog("确定")
        assertEquals("创建直播需在当前时间半小时后", ShadowToast.getTextOfLatestToast())
        assertEquals("选择时间", apply.view<TextView>(R.id.live_tv_date).text.toString())
    }
}
