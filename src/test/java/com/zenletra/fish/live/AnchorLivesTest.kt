package com.zenletra.fish.live

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.LiveListInfo
import com.zenletra.fish.push.IntentKeys
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** Job 4 (part 1): one anchor's lives; an ended one opens its replay, a live one its room. */
class AnchorLivesTest : LiveTest() {

    @Test
    fun anchorLives() {
        val anchor = backend.addMember("13900000001", "小鱼")
        val ended = backend.live().addLive(anchor, "昨日回放", LiveRoutes.END)
        val onAir = backend.live().addLive(anchor, "正在直播", LiveRoutes.LIVE)
        val list = Robolectric.buildActivity(LiveAnchorListActivity::class.java, Intent()
                .putExtra(IntentKeys.RouterKeys.anchorIdKey(), anchor.userId)
                .putExtra(IntentKeys.RouterKeys.anchorNameKey(), "小鱼")).setup().get()
        assertEquals("小鱼的直播", list.view<TextView>(R.id.navigation_title).text.toString())
        val grid = list.view<RecyclerView>(R.id.live_recycler_view)
        waitUntil { grid.adapter!!.itemCount == 2 }

        val rows = (0..1).map { grid.rowAt(it) }
        rows.first { (it.tag as LiveListInfo).liveId == ended.id }.performClick()
        val replay = list.startedAll().single()
        assertEquals(LiveReplayActivity::class.java.name, replay.component!!.className)

        rows.first { (it.tag as LiveListInfo).liveId == onAir.id }.performClick()
        val room = list.startedAll().single()
        assertEquals(LivePlayActivity::class.java.name, room.component!!.className)
        assertEquals(onAir.id, room.getLongExtra(IntentKeys.KEY_LIVE_ID, 0))
    }
}
