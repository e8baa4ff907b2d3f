/*
 * Covers the member's own shop grid: its listing, reordering, deleting, and the taps that leave
 * the screen. The product order is kept in backend.vip().shopItems under the member's id. Each UI
 * change is checked against that list after the asynchronous save. The drag is driven by calling
 * the grid's SwipeCallback directly.
 */
package com.zenletra.fish.vip

import android.content.Context
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.SwipeCallback
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.ProductionOrderAdapter
import com.zenletra.fish.share.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MyShopItemsTest : AppTest() {

    @Test
    fun myShopItems() {
        val me = signInAt(10)
        val cream = backend.product("保湿面霜").id
        val nuts = backend.product("每日坚果礼盒").id
        val cleanser = backend.product("氨基酸洁面乳").id
        // The seeded id order is the order the grid must draw, and the one the later steps change.
        backend.vip().shopItems[me.userId] = mutableListOf(cream, nuts, cleanser)
        val act = Robolectric.buildActivity(VipShopActivity::class.java).setup().get()
        val grid = act.view<RecyclerView>(R.id.vip_recycler_view)
        waitUntil { grid.count() == 3 }
        assertEquals("保湿面霜", grid.rowAt(0).findViewById<TextView>(R.id.item_tv_title).text.toString())

        // Dragging the first item onto the second saves the new order.
        val adapter = grid.adapter as ProductionOrderAdapter
        // A new SwipeCallback around the grid's own adapter is built, and onMove is called from
        // position 0 to 1, which runs the adapter's move path the same way a drag would.
        SwipeCallback(adapter, act.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
                .onMove(grid, grid.findViewHolderForAdapterPosition(0)!!, grid.findViewHolderForAdapterPosition(1)!!)
        // The save is asynchronous, so the test waits until the backend list shows the swapped
        // order.
        waitUntil { backend.vip().shopItems[me.userId] == listOf(nuts, cream, cleanser) }

        grid.rowAt(2).findViewById<View>(R.id.item_iv_delete).performClick()
        waitUntil { grid.count() == 2 }
        // Deleting the last row removes cleanser from the stored list and keeps the order from the
        // earlier swap.
        assertEquals(listOf(nuts, cream), backend.vip().shopItems[me.userId])

        grid.rowAt(0).performClick()
        val open = act.started()!!
        assertEquals(ProductionActivity::class.java.name, open.component?.className)
        act.view<View>(R.id.navigation_iv_right).performClick()
        assertEquals(ShareActivity::class.java.name, act.started()?.component?.className)
    }
}
