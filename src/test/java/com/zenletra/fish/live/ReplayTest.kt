package com.zenletra.fish.live

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.LivePagerAdapter2
import com.zenletra.fish.R
import com.zenletra.fish.player.WGExoPlayer
import com.zenletra.fish.push.IntentKeys
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The replay of an ended live with its chat; the player's back closes it. */
class ReplayTest : LiveTest() {

    @Test
    fun replay() {
        val live = backend.live().addLive(backend.addMember("13900000010", "主播F"), "回放", LiveRoutes.END)
        live.comments.add(LiveRoutes.Comment("好看", "观众甲", "", 0))
        // On a device the pager lays its chat page out at the first frame, before any answer comes;
        // here frames wait for the clock, so the backend holds its answers until the page is there.
        val replay = synchronized(backend) {
            Robolectric.buildActivity(LiveReplayActivity::class.java,
                    Intent().putExtra(IntentKeys.RouterKeys.liveReplayKey(), live.id)).setup().get().also {
                val pager = it.view<ViewPager>(R.id.live_view_pager)
                waitUntil { advance(20); (pager.adapter as LivePagerAdapter2).chatView != null }
            }
        }
        val player = replay.view<WGExoPlayer>(R.id.live_video_view)
        waitUntil { player.getVideoInfo()?.url == live.playbackUrl }
        val chat = (replay.view<ViewPager>(R.id.live_view_pager).adapter as LivePagerAdapter2).chatView!!
                .findViewById<RecyclerView>(R.id.live_recycler_view)
        waitUntil { chat.adapter?.itemCount == 1 }
        assertTrue(chat.rowAt(0).all().any { it is TextView && it.text.contains("好看") })

        player.findViewById<View>(R.id.ctrl_iv_back).performClick()
        assertTrue(replay.isFinishing)
    }

    /** After the screen is stopped and restarted, the replay goes back to where it was. */
    @Test
    fun resumesWhereItStopped() {
        val live = backend.live().addLive(backend.addMember("13900000011", "主播G"), "回放", LiveRoutes.END)
        val controller = Robolectric.buildActivity(LiveReplayActivity::class.java,
                Intent().putExtra(IntentKeys.RouterKeys.liveReplayKey(), live.id)).setup()
        val player = controller.get().view<WGExoPlayer>(R.id.live_video_view)
        waitUntil { player.getVideoInfo()?.url == live.playbackUrl }
        player.seekTo(5000)
        controller.pause().stop()
        player.seekTo(0) // the place is lost while stopped, as when the stream is bound again
        controller.restart().resume()
        assertEquals(5000L, player.getCurrentPosition())
    }
}
