package com.zenletra.fish.vip

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.share.ShareActivity
import com.zenletra.fish.vip.group.GroupListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Tests the group-buy list in its full mode and in its mine-only mode, and the refusal of a second
 * join. Joining posts to the backend and then starts another activity for a result. Each group
 * buy's joined set is the state the UI reads back. The mine-only list is built from the intent the
 * title-bar button fires.
 */
class GroupBuyTest : AppTest() {

    @Test
    fun groupBuys() {
        val me = signInAt(10)
        val act = Robolectric.buildActivity(GroupListActivity::class.java).setup().get()
        val list = act.view<RecyclerView>(R.id.group_recycler_view)
        // The backend seeds two group buys, and the list draws one row for each.
        waitUntil { list.count() == 2 }
        val first = backend.vip().groupBuys[0]
        assertEquals(first.title, list.rowAt(0).findViewById<TextView>(R.id.item_tv_title).text.toString())

        list.rowAt(0).findViewById<View>(R.id.item_submit).performClick()
        // The join is asynchronous; starting the next screen for a result is the sign that the
        // backend accepted it.
        waitUntil { shadowOf(act).nextStartedActivityForResult != null }
        // The joined set must now hold exactly the signed-in member, added once.
        assertEquals(setOf(me.userId), first.joined)

        act.view<View>(R.id.navigation_tv_right).performClick()
        val mine = act.started()!!
        // The right title-bar button opens the same list with the mine-only flag set.
        assertEquals(true, mine.getBooleanExtra(IntentKeys.RouterKeys.mineOnlyKey(), false))
        val myList = Robolectric.buildActivity(GroupListActivity::class.java, mine).setup().get()
        val joined = myList.view<RecyclerView>(R.id.group_recycler_view)
        waitUntil { joined.count() == 1 }
        assertEquals("我的团购", myList.view<TextView>(R.id.navigation_title).text.toString())
        // On a buy the member has already joined, the join button is hidden.
        assertEquals(View.GONE, joined.rowAt(0).findViewById<View>(R.id.item_submit).visibility)
    }

    @Test
    fun joiningTwiceIsRefused() {
        val me = signInAt(10)
        // Pre-joining in the backend makes the next tap the second attempt without going through
        // the UI first.
        backend.vip().groupBuys[0].joined.add(me.userId)
        val act = Robolectric.buildActivity(GroupListActivity::class.java).setup().get()
        val list = act.view<RecyclerView>(R.id.group_recycler_view)
        waitUntil { list.count() == 2 }
        list.rowAt(0).findViewById<View>(R.id.item_submit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "您已参加该团购" }
        // After the refusal, nothing has been started for a result.
        assertEquals(null, shadowOf(act).nextStartedActivityForResult)
    }
}
