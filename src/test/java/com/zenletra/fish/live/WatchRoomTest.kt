/*
 * Plays a live through LivePlayActivity while a TXLivePusher started by the test pushes to the
 * live's push URL. The shared LivePlayer instance reports playing once the stream arrives.
 * Stopping the pusher brings up the dropped-anchor message, and restarting it and advancing the
 * clock three seconds brings playback back. The other two tests open the same room for a reserved
 * live, whose ready panel takes a reservation, and for an ended live, which shows the end message
 * and a button to watch another.
 */
package com.zenletra.fish.live

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.tencent.rtmp.TXLivePusher
import com.tencent.rtmp.ui.TXCloudVideoView
import com.zenletra.fish.LivePlayer
import com.zenletra.fish.R
import com.zenletra.fish.live.widget.LiveReadyView
import com.zenletra.fish.push.IntentKeys
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Watch a room — the stream plays, stalls when the anchor drops, plays again. */
class WatchRoomTest : LiveTest() {

    /**
     * Builds, creates and resumes the play screen for the given live id.
     */
    private fun room(liveId: Long) = Robolectric.buildActivity(LivePlayActivity::class.java,
            Intent().putExtra(IntentKeys.KEY_LIVE_ID, liveId)).setup().get()

    @Test
    fun watchRoom() {
        signIn()
        val anchor = backend.addMember("13900000005", "主播A")
        val live = backend.live().addLive(anchor, "晚间直播", LiveRoutes.LIVE)
        // The anchor's phone pushes the stream.
        val pusher = TXLivePusher(ApplicationProvider.getApplicationContext())
        pusher.startCameraPreview(TXCloudVideoView(ApplicationProvider.getApplicationContext()))
        pusher.startPusher(live.pushUrl)

        val play = room(live.id)
        waitUntil { LivePlayer.instance().isPlaying() }
        // Playing the stream counts as one view on the backend's live.
        assertEquals(1L, live.viewCount)
        val message = play.view<TextView>(R.id.live_tv_message)
        assertEquals(View.GONE, message.visibility)

        pusher.stopPusher()
        waitUntil { message.visibility == View.VISIBLE }
        assertTrue(message.text.startsWith("主播突然掉线"))
        // The room tries again three seconds later and finds the stream back.
        pusher.startPusher(live.pushUrl)
        // Moves the clock past the retry delay; without it the retry would not run while the test
        // waits.
        advance(3000)
        waitUntil { LivePlayer.instance().isPlaying() && message.visibility == View.GONE }
        play.finish()
    }

    @Test
    fun reservedRoomTakesReservation() {
        val me = signIn()
        val live = backend.live().addLive(backend.addMember("13900000006", "主播B"), "明日预告", LiveRoutes.RESERVE)
        val play = room(live.id)
        val ready = play.view<LiveReadyView>(R.id.live_rl_ready)
        waitUntil { ready.visibility == View.VISIBLE }
        val reserve = ready.findViewById<TextView>(R.id.live_tv_reservation_status)
        assertEquals("一键预约", reserve.text.toString())
        reserve.performClick()
        waitUntil { reserve.text.toString() == "已设预约" }
        // The reservation is recorded against the signed-in member on the backend's live.
        assertTrue(me.userId in live.reservedBy)
    }

    @Test
    fun endedRoomShowsEnd() {
        signIn()
        val live = backend.live().addLive(backend.addMember("13900000007", "主播C"), "已结束", LiveRoutes.END)
        val play = room(live.id)
        val message = play.view<TextView>(R.id.live_tv_message)
        waitUntil { message.visibility == View.VISIBLE }
        assertTrue(message.text.startsWith("直播结束啦"))
        assertEquals(View.VISIBLE, play.view<View>(R.id.live_btn_watch_other_live).visibility)
    }
}
