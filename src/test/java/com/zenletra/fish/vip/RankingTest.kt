/*
 * Tests the hot-item ranking screen with its share, detail and history entries, and the tiered
 * ranking pager with its paging. The seeded sales are shown as the seller's line on the hot row.
 * Taps are checked through the intents they fire, and those intents are then used to start the
 * next screens. The second test lowers the page size so that rank numbers must carry across pages.
 */
package com.zenletra.fish.vip

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.share.ShareActivity
import com.zenletra.fish.vip.ranking.RankingFragment
import com.zenletra.fish.vip.ranking.RankingHotActivity
import com.zenletra.fish.vip.ranking.RankingListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RankingTest : AppTest() {

    @Test
    fun rankings() {
        val me = signInAt(20)
        val seller = backend.vip().invite(me, "销冠")
        // The first item of the first seeded ranking is used, so the seller's sales land on a
        // ranked product.
        val ranked = backend.vip().rankings[0].itemIds[0]
        repeat(2) { backend.vip().recordSale(seller, backend.vip().invite(seller, "顾客$it"), ranked, 19900, 1990) }
        val hot = Robolectric.buildActivity(RankingHotActivity::class.java).setup().get()
        val list = hot.view<RecyclerView>(R.id.hot_recycler_view)
        waitUntil { list.count() == 2 }
        val row = list.rowAt(0)
        assertEquals(backend.products().product(ranked)!!.name, row.findViewById<TextView>(R.id.item_tv_title).text.toString())
        // Two sales at 19900 give 售出2件 and the 398.00 sum shown with the seller's name.
        assertEquals("销冠 售出2件 ￥398.00", row.findViewById<TextView>(R.id.item_tv_seller).text.toString())

        row.findViewById<android.view.View>(R.id.ranking_iv_share).performClick()
        assertEquals(ShareActivity::class.java.name, shadowOf(hot).nextStartedActivityForResult.intent.component?.className)
        row.findViewById<TextView>(R.id.hot_header_info_tv_detail).performClick()
        val today = hot.started()!!
        assertEquals(RankingListActivity::class.java.name, today.component?.className)
        hot.view<TextView>(R.id.navigation_tv_right).performClick()
        val history = hot.started()!!
        // The right title-bar button opens the same hot screen with the history flag set, which
        // gives it the 历史爆款 title.
        assertEquals(true, history.getBooleanExtra(IntentKeys.RouterKeys.historyKey(), false))

        val past = Robolectric.buildActivity(RankingHotActivity::class.java, history).setup().get()
        waitUntil { past.view<RecyclerView>(R.id.hot_recycler_view).count() == 2 }
        assertEquals("历史爆款", past.view<TextView>(R.id.navigation_title).text.toString())

        val tiers = Robolectric.buildActivity(RankingListActivity::class.java, today).setup().get()
        assertEquals("今日排行榜", tiers.view<TextView>(R.id.navigation_title).text.toString())
        tiers.findViewById<RecyclerView>(R.id.ranking_recycler_view).rowAt(2).findViewById<TextView>(R.id.item_tv_tab).performClick()
        // The ranking tabs form a RecyclerView strip, so clicking its third tab moves the pager to
        // index 2.
        assertEquals(2, tiers.view<ViewPager>(R.id.view_pager).currentItem)
    }

    /** Ranks go on counting on the next page. */
    @Test
    fun ranksContinueOnLaterPages() {
        val me = signInAt(20)
        repeat(6) { backend.vip().invite(me, "粉丝$it") }
        // Six fans with four to a page means the ranking needs a second page.
        backend.vip().itemsPerPage = 4
        val tiers = Robolectric.buildActivity(RankingListActivity::class.java).setup().get()
        // The pager adds its fragments asynchronously, so the test waits for a RankingFragment to
        // exist before looking up its list.
        waitUntil { tiers.supportFragmentManager.fragments.filterIsInstance<RankingFragment>().isNotEmpty() }
        val list = tiers.supportFragmentManager.fragments.filterIsInstance<RankingFragment>().first()
                .requireView().findViewById<RecyclerView>(R.id.ranking_recycler_view)
        waitUntil { list.count() >= 5 }
        list.scrollToEnd()
        waitUntil { list.count() == 7 }
        // Row 6 is the sixth fan and shows 06, not 02, so numbering carries on from the first page
        // and is zero-padded to two digits.
        assertEquals("06", list.rowAt(6).findViewById<TextView>(R.id.item_tv_ranking).text.toString())
    }
}
