/*
 * Opens the cream's detail screen, waits for its header and taps the first carousel picture, which
 * must start ImageActivity. The viewer is built from that intent. Its indicator follows the pager
 * position, and its back button finishes it.
 */
package com.zenletra.fish.products

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.prod.ImageActivity
import com.zenletra.fish.prod.ProductionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ImageViewerTest : AppTest() {

    @Test
    fun imageViewerOpensFromTheCarousel() {
        val cream = backend.catalogue().named("保湿面霜")
        val act = Robolectric.buildActivity(ProductionActivity::class.java, Intent().putExtra("prodId", cream.id)).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.prod_recycler_view)
        // The header must show the title before the carousel has pictures to click.
        waitUntil { list.row(0).findViewById<TextView>(R.id.prod_tv_title).text.toString() == "保湿面霜" }
        list.row(0).findViewById<ViewPager>(R.id.prod_pager).getChildAt(0).performClick()
        val intent = shadowOf(act).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, intent.component?.className)

        val viewer = Robolectric.buildActivity(ImageActivity::class.java, intent).setup().get()
        val indicator = viewer.findViewById<TextView>(R.id.image_tv_indicator)
        // The cream has two pictures, so the indicator reads position over total, starting at 1.
        assertEquals("1/2", indicator.text.toString())
        viewer.findViewById<ViewPager>(R.id.image_pager).currentItem = 1
        // Setting the pager's current item updates the indicator right away, with no wait.
        assertEquals("2/2", indicator.text.toString())
        viewer.findViewById<android.view.View>(R.id.image_iv_back).performClick()
        assertTrue(viewer.isFinishing)
    }
}
