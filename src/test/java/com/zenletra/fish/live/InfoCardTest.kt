/*
 * Exercises LiveInfoCardActivity from its two entry points, chosen by KEY_INFO_CARD_FROM.
 * "fromApply" returns the card at once as a parcelable LiveInfoCardReq result. "fromDetail", given
 * a live id, saves the card on the backend and returns only the template id as an int extra.
 * Template ids come from the tapped grid row: row 2 gives id 3 and row 1 gives id 2.
 */
package com.zenletra.fish.live

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.req.LiveReq
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.push.WGRouter
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The info-card editor, from the create page and from a reservation. */
class InfoCardTest : LiveTest() {

    @Test
    fun infoCardEditor() {
        val me = signIn()
        // From the create page: the chosen card comes back to it.
        val apply = Robolectric.buildActivity(LiveInfoCardActivity::class.java, Intent()
                .putExtra(WGRouter.KEY_INFO_CARD_FROM, "fromApply")).setup().get()
        val grid = apply.view<RecyclerView>(R.id.live_rv_info_card)
        // The template grid holds six styles.
        waitUntil { grid.adapter!!.itemCount == 6 }
        grid.rowAt(2).performClick()
        apply.view<EditText>(R.id.live_tv_card_title).setText("新人福利")
        apply.view<EditText>(R.id.live_tv_card_content).setText("下单立减")
        apply.view<View>(R.id.navigation_tv_right).performClick()
        // The result is read right after the tap because this path makes no network call before
        // setting it.
        val result = shadowOf(apply).resultIntent.getParcelableExtra<LiveReq.LiveInfoCardReq>(IntentKeys.infoCardKey())!!
        assertEquals(Activity.RESULT_OK, shadowOf(apply).resultCode)
        assertEquals(3, result.templateId)
        assertEquals("新人福利", result.infoTitle)

        // From a reservation: the card is saved on the server and its style comes back.
        val live = backend.live().addLive(me, "预约", LiveRoutes.RESERVE)
        val detail = Robolectric.buildActivity(LiveInfoCardActivity::class.java, Intent()
                .putExtra(WGRouter.KEY_INFO_CARD_FROM, "fromDetail").putExtra(WGRouter.KEY_LIVE_ID, live.id)).setup().get()
        val grid2 = detail.view<RecyclerView>(R.id.live_rv_info_card)
        waitUntil { grid2.adapter!!.itemCount == 6 }
        // Settling before the tap keeps the template tap from racing the screen's loading.
        settle()
        grid2.rowAt(1).performClick()
        detail.view<EditText>(R.id.live_tv_card_title).setText("今晚八点")
        detail.view<EditText>(R.id.live_tv_card_content).setText("不见不散")
        detail.view<View>(R.id.navigation_tv_right).performClick()
        // Saving from a reservation is asynchronous, so the activity finishes only after the
        // backend answers.
        waitUntil { detail.isFinishing }
        assertEquals(2, shadowOf(detail).resultIntent.getIntExtra(IntentKeys.RouterKeys.templateIdKey(), 0))
        // The backend's live object now carries the saved card.
        assertEquals("今晚八点", live.infoCard!!.infoTitle)
    }

    @Test
    fun titleIsRequired() {
        signIn()
        val card = Robolectric.buildActivity(LiveInfoCardActivity::class.java, Intent()
                .putExtra(WGRouter.KEY_INFO_CARD_FROM, "fromApply")).setup().get()
        // Content alone, with no title, must be rejected.
        card.view<EditText>(R.id.live_tv_card_content).setText("内容")
        card.view<View>(R.id.navigation_tv_right).performClick()
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        // A rejected card keeps the editor open.
        assertEquals(false, card.isFinishing)
    }
}
