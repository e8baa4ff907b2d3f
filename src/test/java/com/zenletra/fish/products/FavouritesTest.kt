/*
 * Tests ProductionCollectionActivity with two favourites that the backend records for a signed-in
 * member. The list must show the newest favourite first with its price. Tapping a row opens the
 * product, and tapping delete removes only that favourite on the backend without starting another
 * screen.
 */
package com.zenletra.fish.products

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.prod.ProductionCollectionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FavouritesTest : AppTest() {

    @Test
    fun favouritesListOpensAndDeletesItems() {
        val member = signIn()
        val cat = backend.catalogue()
        val nuts = cat.named("每日坚果礼盒")
        val cream = cat.named("保湿面霜")
        cat.collect(member.userId, nuts.id)
        cat.collect(member.userId, cream.id)
        val act = Robolectric.buildActivity(ProductionCollectionActivity::class.java).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.prod_recycler_view)
        waitUntil { list.count() == 2 }
        // Newest first.
        assertEquals("保湿面霜", list.row(0).findViewById<TextView>(R.id.item_tv_title).text.toString())
        // The cream was collected last, so as the newest it sits in row 0.
        assertEquals("￥199.00", list.row(0).findViewById<TextView>(R.id.item_tv_price).text.toString())

        list.row(1).performClick()
        assertEquals(ProductionActivity::class.java.name, shadowOf(act).nextStartedActivity.component?.className)

        // Deleting row 0 removes the cream, so only the nuts remain among the backend's
        // favourites.
        list.row(0).findViewById<View>(R.id.item_iv_delete).performClick()
        waitUntil { list.count() == 1 }
        assertEquals(listOf(nuts.id), cat.favourites.map { it.itemId })
        // The delete tap must not also count as a row click that opens the product.
        assertEquals(null, shadowOf(act).nextStartedActivity)
    }
}
