package com.zenletra.fish.vip

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.ShopMode
import com.zenletra.fish.http.entity.bean.ShopPool
import com.zenletra.fish.vip.shop.ShopEditor
import com.zenletra.fish.vip.shop.ShopPoolActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ProductPoolTest : AppTest() {

    /**
     * The pool screen is reached through its static start() from a plain host activity, then built
     * again from the intent that start() fired. This keeps the real intent extras: two pools, the
     * value 5, and the edit flag.
     */
    private fun openPool(edit: Boolean): ShopPoolActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShopPoolActivity.start(host, arrayListOf(ShopPool("休闲食品", "cat3"), ShopPool("美妆护肤", "cat2")), 5, edit)
        return Robolectric.buildActivity(ShopPoolActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
                .setup().get()
    }

    /**
     * Pages are matched by the "pool" argument each ShopPoolFragment carries: index 0 is the
     * "cat3" pool and every other index is "cat2".
     */
    private fun ShopPoolActivity.page(i: Int) = supportFragmentManager.fragments.filterIsInstance<com.zenletra.fish.vip.shop.ShopPoolFragment>()
            .first { it.arguments?.getParcelable<ShopPool>("pool")?.value == if (i == 0) "cat3" else "cat2" }
            .requireView().findViewById<RecyclerView>(R.id.pool_recycler_view)

    @Test
    fun productPool() {
        signInAt(10)
        // ShopEditor.get() hands back shared state, so it is cleared first to stop picks from
        // other tests leaking in.
        ShopEditor.get().clear()
        val pool = openPool(false)
        waitUntil { pool.page(1).count() == 2 }
        // Outside edit mode a single tap is a final choice: the screen closes with RESULT_OK and
        // the product becomes the selection.
        pool.page(1).rowAt(1).performClick()
        assertTrue(pool.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pool).resultCode)
        assertEquals(listOf("氨基酸洁面乳"), ShopEditor.get().getSelected().map { it.itemName })
    }

    @Test
    fun picksStopAtTheStyleMaximum() {
        signInAt(10)
        val editor = ShopEditor.get()
        editor.clear()
        // This style allows only one product, so the second pick below must be refused.
        editor.setMode(com.google.gson.Gson().fromJson("{\"styleId\":2,\"maxItemNum\":1,\"style\":\"oneRowOneColumn\"}", ShopMode::class.java))
        val pool = openPool(true)
        waitUntil { pool.page(1).count() == 2 }
        pool.page(1).rowAt(0).performClick()
        pool.page(1).rowAt(1).performClick()
        // The first tap filled the single slot, so the second is refused with a toast and the
        // count stays at 1.
        assertEquals("已达到商品数量上限", ShadowToast.getTextOfLatestToast())
        assertEquals(1, editor.getProds().size)
        // Tapping an added product takes it out again.
        pool.page(1).rowAt(0).performClick()
        assertEquals(0, editor.getProds().size)
        // In edit mode, closing happens only through the right title-bar button, which sets
        // RESULT_OK even though nothing is picked.
        pool.view<View>(R.id.navigation_tv_right).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(pool).resultCode)
    }
}
