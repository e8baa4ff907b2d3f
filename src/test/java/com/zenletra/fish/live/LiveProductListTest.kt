/*
 * Checks a live's product list from both sides: LiveProdListActivity edits and saves it on the
 * backend, and LivePlayProdListActivity, opened with the same live id, shows what was saved.
 */
package com.zenletra.fish.live

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** A live's product list — the anchor deletes one and saves; viewers see the rest. */
class LiveProductListTest : LiveTest() {

    @Test
    fun liveProductList() {
        val me = signIn()
        val a = backend.catalogue().addProduct("商品甲", 2, 21, 1000)
        val b = backend.catalogue().addProduct("商品乙", 2, 21, 2000)
        // The live starts with both products, so the editor waits for 2 rows.
        val live = backend.live().addLive(me, "直播", LiveRoutes.RESERVE, a.id, b.id)
        val edit = Robolectric.buildActivity(LiveProdListActivity::class.java,
                Intent().putExtra(IntentKeys.liveId(), live.id)).setup().get()
        val list = edit.view<RecyclerView>(R.id.prod_recycler_view)
        waitUntil { list.adapter!!.itemCount == 2 }
        // Edit mode must be on for a row tap to select it; delete then removes the row from the
        // adapter at once, before anything is saved.
        edit.view<View>(R.id.prod_tv_edit).performClick()
        list.rowAt(0).performClick()
        edit.view<View>(R.id.prod_tv_delete).performClick()
        assertEquals(1, list.adapter!!.itemCount)
        // The first apply leaves edit mode, the second saves.
        edit.view<View>(R.id.prod_tv_apply).performClick()
        edit.view<View>(R.id.prod_tv_apply).performClick()
        waitUntil { edit.isFinishing }
        // Only product b remains, so row 0 held product a.
        assertEquals(listOf(b.id), live.items)

        val viewer = Robolectric.buildActivity(LivePlayProdListActivity::class.java,
                Intent().putExtra(IntentKeys.KEY_LIVE_ID, live.id)).setup().get()
        val shown = viewer.view<RecyclerView>(R.id.prod_recycler_view)
        waitUntil { shown.adapter!!.itemCount == 1 }
        // The viewer's only row names the product that was kept.
        assertEquals("商品乙", shown.rowAt(0).findViewById<android.widget.TextView>(R.id.item_prod_tv_name).text.toString())
    }
}
