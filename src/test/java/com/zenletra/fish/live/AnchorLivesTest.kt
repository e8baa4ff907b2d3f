/*
 * Drives LiveAnchorListActivity against the backend: each test seeds lives for one anchor, opens
 * the list with the anchor's id and name in the intent, and waits for the grid's row count because
 * rows arrive asynchronously. The first test checks the title and where a row tap leads, which
 * depends on the live's status. The second checks paging: scrolling loads a second page, and a
 * pull-to-refresh reloads from page 1.
 */
package com.zenletra.fish.live

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenletra.fish.R
import com.zenletra.fish.pull
import com.zenletra.fish.http.entity.bean.LiveListInfo
import com.zenletra.fish.push.IntentKeys
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** One anchor's lives; an ended one opens its replay, a live one its room; paging. */
class AnchorLivesTest : LiveTest() {

    /**
     * setup() takes the activity through create, start and resume before get() returns it, so the
     * first page request is already on its way when a test gets the activity.
     */
    private fun open(anchorId: Long) = Robolectric.buildActivity(LiveAnchorListActivity::class.java, Intent()
            .putExtra(IntentKeys.RouterKeys.anchorIdKey(), anchorId)
            .putExtra(IntentKeys.RouterKeys.anchorNameKey(), "小鱼")).setup().get()

    @Test
    fun anchorLives() {
        val anchor = backend.addMember("13900000001", "小鱼")
        val ended = backend.live().addLive(anchor, "昨日回放", LiveRoutes.END)
        val onAir = backend.live().addLive(anchor, "正在直播", LiveRoutes.LIVE)
        val list = open(anchor.userId)
        assertEquals("小鱼的直播", list.view<TextView>(R.id.navigation_title).text.toString())
        val grid = list.view<RecyclerView>(R.id.live_recycler_view)
        waitUntil { grid.adapter!!.itemCount == 2 }

        // Rows are fetched once and matched by the LiveListInfo in their tag, so the test does not
        // depend on the order in which the two lives are listed.
        val rows = (0..1).map { grid.rowAt(it) }
        rows.first { (it.tag as LiveListInfo).liveId == ended.id }.performClick()
        // startedAll() drains the started-intent queue, so single() shows this tap started exactly
        // one activity, and the drain after the second tap sees only the room.
        val replay = list.startedAll().single()
        assertEquals(LiveReplayActivity::class.java.name, replay.component!!.className)

        rows.first { (it.tag as LiveListInfo).liveId == onAir.id }.performClick()
        val room = list.startedAll().single()
        assertEquals(LivePlayActivity::class.java.name, room.component!!.className)
        // The room must receive the live id under KEY_LIVE_ID; the default of 0 would fail this
        // check.
        assertEquals(onAir.id, room.getLongExtra(IntentKeys.KEY_LIVE_ID, 0))
    }

    @Test
    fun nextPageNearTheEndAndPullToRefresh() {
        val anchor = backend.addMember("13900000002", "小鱼")
        // Twelve lives against a first page of 10 (see the next wait) means the second page adds
        // exactly 2.
        repeat(12) { backend.live().addLive(anchor, "直播$it", LiveRoutes.END) }
        val list = open(anchor.userId)
        val grid = list.view<RecyclerView>(R.id.live_recycler_view)
        waitUntil { grid.adapter!!.itemCount == 10 }

        // A 600-pixel-high viewport holds only some of the 10 rows, so the large scrollBy reaches
        // the last row and triggers the next-page load.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 600)
        grid.scrollBy(0, 100_000)
        // The wait also requires isLoading() to be false, so the pull below does not overlap the
        // page-2 request.
        waitUntil { grid.adapter!!.itemCount == 12 && !list.isLoading() }

        // A pull starts again from the first page and stops the spinner when it is in.
        val swipe = list.view<SwipeRefreshLayout>(R.id.swipe)
        swipe.pull()
        assertTrue(swipe.isRefreshing)
        waitUntil { grid.adapter!!.itemCount == 10 && !swipe.isRefreshing }
        // Page 1 is requested twice, once on open and once by the pull, so a count of 2 also shows
        // that the scroll asked for a different page.
        assertEquals(2, backend.log.count { it.startsWith("doc/api/common/live/anchorLives.json") && it.contains("\"page\":1") })
    }
}
