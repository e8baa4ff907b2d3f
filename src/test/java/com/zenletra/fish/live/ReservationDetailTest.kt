/*
 * Drives the anchor's side of a reserved live. The fake backend gets a product and a reserve-state
 * live that carries an info card, and then LiveDetailActivity opens on that live's id. The test
 * waits for the title, the card style and the product count to load. Confirming the early-start
 * dialog must then close the detail screen and start the push screen.
 */
package com.zenletra.fish.live

import android.content.Intent
import android.widget.TextView
import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The anchor's reservation detail, and starting early after the warning. */
class ReservationDetailTest : LiveTest() {

    @Test
    fun reservationDetail() {
        val me = signIn()
        val prod = backend.catalogue().addProduct("预约商品", 2, 21, 5000)
        val live = backend.live().addLive(me, "周五夜场", LiveRoutes.RESERVE, prod.id)
        live.infoCard = LiveRoutes.Card(2, "福利", "下单有礼")
        live.isReservation = 1
        grantLivePermissions()
        val detail = Robolectric.buildActivity(LiveDetailActivity::class.java,
                Intent().putExtra(IntentKeys.RouterKeys.liveIdKey(), live.id)).setup().get()
        waitUntil { detail.view<TextView>(R.id.live_tv_title).text.toString() == "周五夜场" }
        // Card style 2 from the info card set above shows here as its style label.
        waitUntil { detail.view<TextView>(R.id.live_tv_add_card).text.toString() == "样式2" }
        assertEquals("已添加1件商品", detail.view<TextView>(R.id.live_tv_prod).text.toString())

        // An hour before the reserved time: starting asks first.
        detail.view<TextView>(R.id.live_tv_start).performClick()
        assertTrue(dialogShows("确定"))
        clickInDialog("确定")
        assertTrue(detail.isFinishing)
        // Exactly one screen is started, so the push screen is launched once and nothing else
        // opens alongside it.
        assertEquals(listOf(LivePushActivity::class.java.name), detail.startedClasses())
    }
}
