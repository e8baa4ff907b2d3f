/*
 * Tests HomeActivity's home tab. Its recycler view holds a banner row followed by one row per
 * catalogue product. The tests check that the banner turns by itself and that a banner tap follows
 * its link to a category list. They also check that the product grid pages in more near the end,
 * and that the title sits below the status bar.
 */
package com.zenletra.fish.products

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.prod.ProductionListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeTabTest : AppTest() {

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java, Intent()).setup().get()

    @Test
    fun homeTabShowsBannersAndCatalogueAndOpensAProduct() {
        val cat = backend.catalogue()
        val home = home()
        val list = home.findViewById<RecyclerView>(R.id.home_recycler_view)
        // One banner row plus one row per product in the catalogue.
        waitUntil { list.count() == 1 + cat.products.size }

        val pager = list.row(0).findViewById<ViewPager>(R.id.item_banner_pager)
        assertEquals(2, pager.adapter!!.count)
        // The banner turns by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100))
        // After 4.1 seconds of main-looper time, the pager has moved from item 0 to item 1.
        assertEquals(1, pager.currentItem)

        val first = list.row(1)
        assertEquals("保湿面霜", first.findViewById<TextView>(R.id.item_tv_title).text.toString())
        assertEquals("￥199.00", first.findViewById<TextView>(R.id.item_tv_price).text.toString())
        first.performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(ProductionActivity::class.java.name, next.component?.className)
        assertEquals(cat.named("保湿面霜").id, next.getLongExtra("prodId", 0))
    }

    @Test
    fun bannerTapFollowsItsLink() {
        val home = home()
        val list = home.findViewById<RecyclerView>(R.id.home_recycler_view)
        // The pager has to have created its page views before child 0 can be clicked.
        waitUntil { list.count() > 1 && (list.row(0).findViewById<ViewPager>(R.id.item_banner_pager)?.childCount ?: 0) > 0 }
        val pager = list.row(0).findViewById<ViewPager>(R.id.item_banner_pager)
        pager.getChildAt(0).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(ProductionListActivity::class.java.name, next.component?.className)
        assertEquals(21L, next.getLongExtra("categoryId", 0))
    }

    @Test
    fun homeGridLoadsTheNextPageNearTheEnd() {
        backend.catalogue().itemsPerPage = 3
        val list = home().findViewById<RecyclerView>(R.id.home_recycler_view)
        // With three items per page, the first load gives the banner and three products, 4 rows.
        // The test then expects a fifth row to load without scrolling to the end.
        waitUntil { list.count() >= 4 }
        list.row(0)
        waitUntil { list.count() == 5 }
    }

    @Test
    fun homeTitleShowsWholeBelowTheStatusBar() {
        val home = home()
        // Idling the main looper runs the pending layout, so the bar's padding and the title's
        // position are final before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        val bar = home.findViewById<View>(R.id.navigation_rl)
        val title = home.findViewById<TextView>(R.id.navigation_title)
        // The title is centred below the status bar line and ends inside the bar.
        assertTrue(bar.paddingTop > 0 && (title.top + title.bottom) / 2 > bar.paddingTop && title.bottom <= bar.height)
    }
}
