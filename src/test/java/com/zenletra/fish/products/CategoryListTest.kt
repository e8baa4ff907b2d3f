/*
 * Tests ProductionListActivity, which a local open helper starts with the category id as the
 * categoryId extra. The first test loads category 21 and expects a picture row, the two products
 * and the category title. It also checks that tapping a product opens ProductionActivity with that
 * product's id. The second test adds products and lowers the page size so the list has to page in
 * more as it is scrolled.
 */
package com.zenletra.fish.products

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.prod.ProductionListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CategoryListTest : AppTest() {

    private fun open(catId: Long) = Robolectric.buildActivity(ProductionListActivity::class.java,
            Intent().putExtra("categoryId", catId)).setup().get()

    @Test
    fun categoryListShowsItsPictureAndProducts() {
        val act = open(21)
        val list = act.findViewById<RecyclerView>(R.id.prod_recycler_view)
        // The recommend picture row, then the two face-care products.
        waitUntil { list.count() == 3 }
        waitUntil { act.findViewById<TextView>(R.id.navigation_title).text.toString() == "面部护理" }
        assertNotNull(list.row(0).findViewById<ImageView>(R.id.item_iv_category))
        // Row 0 is the picture row, so row 2 is the second product.
        val second = list.row(2)
        assertEquals("氨基酸洁面乳", second.findViewById<TextView>(R.id.item_tv_title).text.toString())
        second.performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(ProductionActivity::class.java.name, next.component?.className)
        assertEquals(backend.catalogue().named("氨基酸洁面乳").id, next.getLongExtra("prodId", 0))
    }

    @Test
    fun categoryListPagesUntilAnEmptyPage() {
        val cat = backend.catalogue()
        repeat(4) { cat.addProduct("面膜$it", 2, 21, 5900, 4900, 6900, "5片" to 10) }
        cat.itemsPerPage = 3
        val list = open(21).findViewById<RecyclerView>(R.id.prod_recycler_view)
        // The two existing products plus four added make six. At three per page, the first load
        // gives the picture row and three products, 4 rows. Scrolling to the end loads the other
        // three, for 7 rows.
        waitUntil { list.count() >= 4 }
        list.scrollToEnd()
        waitUntil { list.count() == 7 }
    }
}
