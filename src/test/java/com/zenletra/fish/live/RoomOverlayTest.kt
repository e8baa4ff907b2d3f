/*
 * Signs a viewer in, opens LivePlayActivity on another member's running live and, once the chat
 * overlay is built and the group joined, uses the overlay's controls. Each action waits for the
 * view to change and then checks the fake backend's record. The sent text becomes the live's only
 * comment, a like raises likeCount to 1, and following adds the viewer to the anchor's followers.
 */
package com.zenletra.fish.live

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.LiveChatManager
import com.zenletra.fish.LivePagerAdapter2
import com.zenletra.fish.R
import com.zenletra.fish.live.widget.LivePlayUIView
import com.zenletra.fish.push.IntentKeys
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The room overlay — chat, likes and following the anchor. */
class RoomOverlayTest : LiveTest() {

    @Test
    fun roomOverlay() {
        val me = signIn()
        val anchor = backend.addMember("13900000008", "主播D")
        val live = backend.live().addLive(anchor, "聊天直播", LiveRoutes.LIVE)
        val play = Robolectric.buildActivity(LivePlayActivity::class.java,
                Intent().putExtra(IntentKeys.KEY_LIVE_ID, live.id)).setup().get()
        val pager = play.view<ViewPager>(R.id.live_view_pager)
        waitUntil { (pager.adapter as? LivePagerAdapter2)?.chatView != null && LiveChatManager.instance().isJoined }
        val ui: LivePlayUIView = (pager.adapter as LivePagerAdapter2).chatView!!
        val chat = ui.findViewById<RecyclerView>(R.id.live_recycler_view)
        waitUntil { chat.adapter?.itemCount == 1 } // the room's notice

        ui.findViewById<EditText>(R.id.live_et_chat_inputting).setText("主播好")
        ui.findViewById<View>(R.id.live_iv_send).performClick()
        // The notice row stays in the list, so the sent message brings the count from 1 to 2.
        waitUntil { chat.adapter!!.itemCount == 2 }
        assertEquals("主播好", live.comments.single().chatContent)

        ui.findViewById<View>(R.id.live_iv_give_thumbs_up).performClick()
        waitUntil { ui.findViewById<TextView>(R.id.live_iv_give_thumbs_up_number).text.toString() == "1" }
        assertEquals(1L, live.likeCount)

        val follow = ui.findViewById<TextView>(R.id.live_tv_concern)
        assertEquals("+关注", follow.text.toString())
        follow.performClick()
        // The follow button hides itself once following succeeds; its label does not change.
        waitUntil { follow.visibility == View.GONE }
        assertTrue(me.userId in backend.live().followers(anchor.userId))
        play.finish()
    }
}
