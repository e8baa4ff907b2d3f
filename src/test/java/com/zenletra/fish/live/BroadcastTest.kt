/*
 * Opens LivePushActivity for a reserved live, waits for its detail request and lets it settle,
 * then taps start. Each test then moves the main-looper clock five seconds so the countdown can
 * finish. The backend's live object and LiveChatManager show the outcome. LiveTest's cleanup
 * leaves the chat group after each test, so isJoined starts false every time.
 */
package com.zenletra.fish.live

import android.content.Intent
import android.view.View
import com.zenletra.fish.LiveChatManager
import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Broadcast — countdown, stream check, push, then end with the stats page. */
class BroadcastTest : LiveTest() {

    /**
     * The live id travels under liveIdKey(); setup() runs the activity up to resume, which starts
     * the detail request.
     */
    private fun push(liveId: Long) = Robolectric.buildActivity(LivePushActivity::class.java,
            Intent().putExtra(IntentKeys.RouterKeys.liveIdKey(), liveId)).setup().get()

    @Test
    fun broadcast() {
        val me = signIn()
        val live = backend.live().addLive(me, "开播测试", LiveRoutes.RESERVE)
        val push = push(live.id)
        // Tapping start before the detail request has been made and settled would act on an
        // unloaded page.
        waitUntil { backend.log.any { it.startsWith("doc/api/common/live/detail.json") } }
        settle()
        push.view<View>(R.id.live_btn_start_push).performClick()
        // The ready tips appear at once on the tap, before any countdown time has passed.
        assertEquals(View.VISIBLE, push.view<View>(R.id.live_ly_ready_tips_center).visibility)
        // The countdown moves only when the looper clock moves; five 1000 ms steps cover it.
        repeat(5) { advance(1000) }
        waitUntil { live.status == LiveRoutes.LIVE && LiveChatManager.instance().isJoined }
        assertEquals(View.GONE, push.view<View>(R.id.live_ly_ready_tips_center).visibility)
        assertEquals(View.VISIBLE, push.view<View>(R.id.live_ed_chat).visibility)

        // Closing asks for confirmation first, so the dialog button "确定关闭" must be tapped before
        // the end view appears.
        push.view<View>(R.id.live_iv_close).performClick()
        clickInDialog("确定关闭")
        waitUntil { push.view<View>(R.id.live_push_end_view).visibility == View.VISIBLE }
        assertEquals(LiveRoutes.END, live.status)
        // Ending the broadcast must leave a playback URL on the live, which the replay screen
        // relies on.
        assertTrue(live.playbackUrl.isNotEmpty())
        push.finish()
    }

    /** A reserved live whose detail already names its chat group joins that group on start. */
    @Test
    fun reservedLiveWithAGroupJoinsIt() {
        val me = signIn()
        val live = backend.live().addLive(me, "有群预约", LiveRoutes.RESERVE)
        // The chat group is set before the activity opens, so the detail response already names
        // it.
        live.chatGroupId = "grp${live.id}"
        val push = push(live.id)
        waitUntil { backend.log.any { it.startsWith("doc/api/common/live/detail.json") } }
        settle()
        push.view<View>(R.id.live_btn_start_push).performClick()
        repeat(5) { advance(1000) }
        waitUntil { live.status == LiveRoutes.LIVE && LiveChatManager.instance().isJoined }
        push.finish()
    }

    @Test
    fun forbiddenStreamStops() {
        val me = signIn()
        val live = backend.live().addLive(me, "违规直播", LiveRoutes.RESERVE)
        // With the forbidden flag set, the stream check fails after the countdown.
        live.forbidden = true
        val push = push(live.id)
        waitUntil { backend.log.any { it.startsWith("doc/api/common/live/detail.json") } }
        settle()
        push.view<View>(R.id.live_btn_start_push).performClick()
        repeat(5) { advance(1000) }
        waitUntil { push.view<View>(R.id.live_tv_show_forbidden).visibility == View.VISIBLE }
        // A forbidden stream never starts, so the live keeps its RESERVE status.
        assertEquals(LiveRoutes.RESERVE, live.status)
        push.finish()
    }
}
