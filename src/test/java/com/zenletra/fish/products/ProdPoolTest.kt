/*
 * Tests ProdPoolActivity as a picker that fills the shared ProdPool singleton with a member's
 * favourites. Each test clears the pool first, because ProdPool.instance outlives a single
 * activity. Tapping rows adds products to the pool. Completing keeps the selection and returns
 * RESULT_OK, while leaving by the back button restores the pool to what it held when the picker
 * opened.
 */
package com.zenletra.fish.products

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.ShopPool
import com.zenletra.fish.prod.ProdPool
import com.zenletra.fish.prod.ProdPoolActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ProdPoolTest : AppTest() {

    /** The picker as the live product list starts it: the favourites pool, picking on. */
    private fun openPicker(): ProdPoolActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ProdPoolActivity.start(host, arrayListOf(ShopPool("我的收藏", "collect")), 7, true)
        return Robolectric.buildActivity(ProdPoolActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun favourites(): List<Long> {
        val member = signIn()
        val cat = backend.catalogue()
        // collect returns the stored favourite; its itemId is the product's id, so the list keeps
        // the order nuts, then cream.
        return listOf("每日坚果礼盒", "保湿面霜").map { cat.collect(member.userId, cat.named(it).id).itemId }
    }

    @Test
    fun prodPoolPickerAddsFavouritesToTheLive() {
        val ids = favourites()
        ProdPool.instance.clear()
        val act = openPicker()
        val list = act.findViewById<RecyclerView>(R.id.pool_recycler_view)
        waitUntil { list.count() == 2 }
        list.row(0).performClick()
        // The newest favourite is listed first, so row 0 is the cream, which is ids[1].
        assertEquals(listOf(ids[1]), ProdPool.instance.items().map { it.id })
        act.findViewById<View>(R.id.prod_tv_complete).performClick()
        assertTrue(act.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals(listOf(ids[1]), ProdPool.instance.items().map { it.id })
    }

    @Test
    fun leavingWithoutCompletingRestoresThePool() {
        favourites()
        ProdPool.instance.clear()
        val act = openPicker()
        val list = act.findViewById<RecyclerView>(R.id.pool_recycler_view)
        waitUntil { list.count() == 2 }
        list.row(0).performClick()
        list.row(1).performClick()
        assertEquals(2, ProdPool.instance.items().size)
        act.findViewById<View>(R.id.navigation_iv_left).performClick()
        // The pool was empty when the picker opened, so leaving without completing empties it
        // again.
        assertTrue(ProdPool.instance.items().isEmpty())
    }
}
