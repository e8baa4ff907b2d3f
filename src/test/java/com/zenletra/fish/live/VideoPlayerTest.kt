/*
 * Hosts a WGExoPlayer in a minimal BaseVideoActivity and checks the orientation round trip. The
 * player's screen button asks for landscape, and the first back press returns to portrait without
 * finishing the activity.
 */
package com.zenletra.fish.live

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseVideoActivity
import com.zenletra.fish.player.VideoPlayer
import com.zenletra.fish.player.WGExoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

/** The player's screen button turns a video screen sideways; back turns it back. */
class VideoPlayerTest : LiveTest() {

    class VideoHost : BaseVideoActivity() {
        lateinit var player: WGExoPlayer

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            player = WGExoPlayer(this)
            setContentView(player)
            // VideoPlayer.create is given the host activity, whose requested orientation the
            // screen button then changes.
            VideoPlayer.create(player, this)
        }

        /**
         * Left empty, so sensor orientation changes do nothing in this host.
         */
        override fun onOrientationChanged(orientation: Int) {}
    }

    @Test
    fun videoPlayer() {
        val host = Robolectric.buildActivity(VideoHost::class.java).setup().get()
        host.player.findViewById<View>(R.id.ctrl_iv_screen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.requestedOrientation)
        host.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.requestedOrientation)
        assertFalse(host.isFinishing)
        host.player.release()
    }
}
