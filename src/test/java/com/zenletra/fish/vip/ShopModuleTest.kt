/*
 * Tests creating a shop module from a screen opened for a result with id 0, the id the editor
 * sends for a new module. newModule waits until four style buttons are laid out. The test then
 * chooses a style, names the module, adds one product from the pool and checks the saved name,
 * style and item ids. Saving with no style chosen asks for a banner picture and stores no module.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.vip.shop.ShopModuleActivity
import com.zenletra.fish.vip.shop.ShopPoolActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ShopModuleTest : AppTest() {

    private fun newModule(): ShopModuleActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShopModuleActivity.start(host, 0L, 9)
        val act = Robolectric.buildActivity(ShopModuleActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
                .setup().get()
        val list = act.view<RecyclerView>(R.id.shop_recycler_view)
        // The style buttons are filled in after loading, so the test waits for all four before
        // using row 0.
        waitUntil { list.rowAt(0).findViewById<LinearLayout>(R.id.shop_ly_styles).childCount == 4 }
        return act
    }

    @Test
    fun customModule() {
        val me = signInAt(10)
        val act = newModule()
        val list = act.view<RecyclerView>(R.id.shop_recycler_view)
        // Choose the one-per-row products style and name the module.
        list.rowAt(0).findViewById<LinearLayout>(R.id.shop_ly_styles).getChildAt(1).performClick()
        list.rowAt(0).findViewById<EditText>(R.id.shop_ed_module_name).setText("本周推荐")
        list.rowAt(0).findViewById<View>(R.id.shop_more).performClick()

        // Products are added from a pool.
        val ask = shadowOf(act).nextStartedActivityForResult
        assertEquals(ShopPoolActivity::class.java.name, ask.intent.component?.className)
        val pool = Robolectric.buildActivity(ShopPoolActivity::class.java, ask.intent).setup().get()
        fun page() = pool.supportFragmentManager.fragments.filterIsInstance<com.zenletra.fish.vip.shop.ShopPoolFragment>().first().requireView().findViewById<RecyclerView>(R.id.pool_recycler_view)
        waitUntil { page().count() == 3 }
        val picked = page().rowAt(0).findViewById<TextView>(R.id.pool_tv_name).text.toString()
        page().rowAt(0).performClick()
        // In this flow the pool needs its right-hand button to confirm the selection; tapping a
        // row alone does not confirm it.
        pool.view<View>(R.id.navigation_tv_right).performClick()
        shadowOf(act).receiveResult(ask.intent, shadowOf(pool).resultCode, null)
        // The picked product appears as row 1, below the settings row.
        assertEquals(picked, list.rowAt(1).findViewById<TextView>(R.id.shop_item_tv_name).text.toString())

        act.view<View>(R.id.navigation_tv_right).performClick()
        waitUntil { act.isFinishing }
        val module = backend.shop().shopOf(me).modules.single()
        assertEquals("本周推荐", module.name)
        assertEquals(2L, module.styleId)
        // Only the one picked product is stored, matched by name back to its catalogue id.
        assertEquals(listOf(backend.product(picked).id), module.itemIds)
    }

    @Test
    fun aBannerNeedsItsPicture() {
        signInAt(10)
        val act = newModule()
        // No style button is clicked here, so the style selected on opening applies.
        act.view<RecyclerView>(R.id.shop_recycler_view).rowAt(0).findViewById<EditText>(R.id.shop_ed_module_name).setText("横幅")
        act.view<View>(R.id.navigation_tv_right).performClick()
        // With that style, saving fails until a banner picture is chosen.
        assertEquals("请选择banner图片", ShadowToast.getTextOfLatestToast())
        settle()
        assertEquals(0, backend.shop().shops.values.sumOf { it.modules.size })
    }
}
