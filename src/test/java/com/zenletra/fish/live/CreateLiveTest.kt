/*
 * Drives LiveApplyActivity and the screens it opens under Robolectric, which records started
 * activities without running them. Each child is built by hand from the intent taken with
 * nextStartedActivityForResult, and its result code and intent are handed back with receiveResult.
 * The order is apply, then product list, then favourites picker, with results returning picker to
 * list to apply. The test then sets title and cover and submits, and checks the record the backend
 * saved. Two smaller tests cover the empty title and a reservation time that is too early.
 */
package com.zenletra.fish.live

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.answerCrop
import com.zenletra.fish.answerPick
import com.zenletra.fish.prod.ProdPoolActivity
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Create a live — identity check, title, cover (picker → square crop → upload), products. */
class CreateLiveTest : LiveTest() {

    @Test
    fun createLive() {
        val me = signIn()
        // Marks the member as identity-verified, which the create flow checks.
        backend.verify(me.userId)
        // Collecting both products puts them in the member's favourites, which is why the picker
        // pool waits for exactly 2 rows.
        val prods = listOf("直播好物", "直播新品").map { backend.catalogue().addProduct(it, 2, 21, 9900, 8900, 8900, "默认" to 10) }
        prods.forEach { backend.catalogue().collect(me.userId, it.id) }
        // Permissions are granted before the activity opens, so the screen does not stop to ask
        // for them.
        grantLivePermissions()
        val apply = Robolectric.buildActivity(LiveApplyActivity::class.java).setup().get()
        // 商品 opens the live's product list, which opens the favourites picker at once.
        apply.view<View>(R.id.live_ly_prod).performClick()
        val listStart = shadowOf(apply).nextStartedActivityForResult
        val list = Robolectric.buildActivity(LiveProdListActivity::class.java, listStart.intent).setup().get()
        val pickStart = shadowOf(list).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ProdPoolActivity::class.java, pickStart.intent).setup().get()
        val pool = picker.view<RecyclerView>(R.id.pool_recycler_view)
        waitUntil { pool.adapter?.itemCount == 2 }
        // Tapping both rows selects both products, and the live's item list is later compared with
        // both ids.
        pool.rowAt(0).performClick()
        pool.rowAt(1).performClick()
        picker.view<View>(R.id.prod_tv_complete).performClick()
        shadowOf(list).receiveResult(pickStart.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The product list finishes as soon as it receives the picker's result, and passes the
        // selection on through its own result.
        assertTrue(list.isFinishing)
        shadowOf(apply).receiveResult(listStart.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)

        apply.view<EditText>(R.id.live_ed_title).setText("周末好物")
        apply.view<View>(R.id.live_iv_cover).performClick()
        apply.answerPick()
        // answerCrop returns the cropped file, whose bytes are later compared with what the
        // backend received.
        val cropped = apply.answerCrop()
        // Submitting before the cover upload has been made and settled would leave the live
        // without a cover.
        waitUntil { backend.log.any { it.startsWith("doc/api/common/upload.json") } }
        settle()
        apply.view<TextView>(R.id.live_tv_btn).performClick()
        waitUntil { apply.isFinishing }

        val live = backend.live().lives.values.single()
        assertEquals("周末好物", live.name)
        assertEquals(me.userId, live.anchorId)
        // Ids are sorted on both sides, so only the set of products is checked, not their order.
        assertEquals(prods.map { it.id }.sorted(), live.items.sorted())
        // uploaded() looks the file up by the last path segment of the cover path the live saved.
        assertArrayEquals(cropped.readBytes(), backend.uploaded(live.cover))
        assertEquals(LiveRoutes.RESERVE, live.status)
        // After a successful create, the apply screen goes on to the push screen.
        assertTrue(apply.startedClasses().contains(LivePushActivity::class.java.name))
    }

    @Test
    fun titleIsRequired() {
        val me = signIn()
        backend.verify(me.userId)
        grantLivePermissions()
        val apply = Robolectric.buildActivity(LiveApplyActivity::class.java).setup().get()
        // Submitting with an empty title must only show the toast.
        apply.view<TextView>(R.id.live_tv_btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入直播标题" }
        assertTrue(backend.live().lives.isEmpty())
    }

    @Test
    fun reservationMustBeHalfAnHourAhead() {
        signIn()
        val apply = Robolectric.buildActivity(LiveApplyActivity::class.java).setup().get()
        // The reservation option must be chosen before the date field opens its picker.
        apply.view<View>(R.id.live_tv_reservation).performClick()
        apply.view<View>(R.id.live_tv_date).performClick()
        // The picker opens at the current time; confirming it is too early.
        clickInDialog("确定")
        assertEquals("创建直播需在当前时间半小时后", ShadowToast.getTextOfLatestToast())
        // After the rejected time, the date label keeps its placeholder text.
        assertEquals("选择时间", apply.view<TextView>(R.id.live_tv_date).text.toString())
    }
}
