/*
 * Opens a viewer's LivePlayActivity on another member's running live. It waits until the pager has
 * built its chat overlay and the chat manager has joined the group, then sends backend events to
 * the room. A ban on the signed-in member changes the chat hint, and the chat manager's own send
 * then fails with a toast and leaves no comment on the server. Ending the live shows the end
 * message and hides the pager.
 */
package com.zenletra.fish.live

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.LiveChatManager
import com.zenletra.fish.LivePagerAdapter2
import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** The room hears its chat group — a mute stops the member's chat, the end ends it. */
class RoomEventsTest : LiveTest() {

    @Test
    fun roomEvents() {
        val me = signIn()
        val live = backend.live().addLive(backend.addMember("13900000009", "主播E"), "事件直播", LiveRoutes.LIVE)
        val play = Robolectric.buildActivity(LivePlayActivity::class.java,
                Intent().putExtra(IntentKeys.KEY_LIVE_ID, live.id)).setup().get()
        val pager = play.view<ViewPager>(R.id.live_view_pager)
        // Ban and end events are sent only once the chat overlay exists and the group join has
        // finished.
        waitUntil { (pager.adapter as? LivePagerAdapter2)?.chatView != null && LiveChatManager.instance().isJoined }
        settle()
        val ui = (pager.adapter as LivePagerAdapter2).chatView!!

        backend.live().ban(live, me.userId)
        waitUntil { ui.findViewById<TextView>(R.id.live_ed_chat).hint.toString() == "您已被主播禁言" }
        // The chat group itself refuses the muted member.
        LiveChatManager.instance().sendText("还能说话吗")
        waitUntil { ShadowToast.getTextOfLatestToast() == "您已被主播禁言" }
        assertTrue(live.comments.isEmpty())

        backend.live().end(live)
        val message = play.view<TextView>(R.id.live_tv_message)
        waitUntil { message.visibility == View.VISIBLE }
        assertTrue(message.text.startsWith("直播结束啦"))
        assertEquals(View.GONE, pager.visibility)
        play.finish()
    }
}
