/*
 * Seeds one anchor with a running and an ended live, opens LiveSearchActivity with an empty tab
 * name, and checks its hot-word chips and hint. Submitting a word starts a second
 * LiveSearchActivity, which the test builds from the single intent the first one started. That
 * results screen asks for lives and anchors and records the word in the search-history preference.
 * On its anchor tab, tapping the anchor row opens the play screen.
 */
package com.zenletra.fish.live

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.zenletra.fish.AnchorListAdapter
import com.zenletra.fish.R
import com.zenletra.fish.UserPrefs
import com.zenletra.fish.push.WGRouter
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Search lives and anchors — hot words, history, results in two tabs. */
class SearchLivesTest : LiveTest() {

    @Test
    fun searchLives() {
        val anchor = backend.addMember("13900000002", "新品小铺")
        backend.live().addLive(anchor, "春季新品发布", LiveRoutes.LIVE)
        backend.live().addLive(anchor, "旧货清仓", LiveRoutes.END)
        val search = Robolectric.buildActivity(LiveSearchActivity::class.java,
                Intent().putExtra(WGRouter.KEY_TAB_NAME, "")).setup().get()
        waitUntil { search.view<FlexboxLayout>(R.id.search_hot_flex_box).childCount == 4 }
        assertEquals("好物直播", search.view<EditText>(R.id.search_ed).hint.toString())

        search.view<EditText>(R.id.search_ed).setText("新品")
        search.view<View>(R.id.search_tv_search).performClick()
        val results = Robolectric.buildActivity(LiveSearchActivity::class.java, search.startedAll().single()).setup().get()
        val list = results.view<RecyclerView>(R.id.search_recycler_view)
        // The test also waits for the anchors request, so both tabs have their data before the
        // anchor tab is opened.
        waitUntil { list.adapter!!.itemCount == 1 && backend.log.count { it.contains("searchAnchors") } == 1 }
        settle()
        assertTrue(UserPrefs.prefs(UserPrefs.prefsName())!!.getString(UserPrefs.searchHistoryKey(), "")!!.contains("新品"))

        results.view<View>(R.id.search_tv_anchor).performClick()
        assertTrue(list.adapter is AnchorListAdapter)
        assertEquals(1, list.adapter!!.itemCount)
        list.rowAt(0).performClick()
        assertEquals(LivePlayActivity::class.java.name, results.startedAll().single().component!!.className)
    }
}
