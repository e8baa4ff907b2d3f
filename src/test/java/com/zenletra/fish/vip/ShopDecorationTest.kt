/*
 * Exercises the shop editor against a shop seeded in the test backend with a material and two
 * modules. The editor flattens the shop into list rows, so positions shift after every move or
 * delete. Each step first checks the backend's state and then polls the redrawn rows. The test
 * also checks the intents behind adding a module, renaming the shop, previewing and sharing. A
 * second test checks that a shop holding ten modules refuses to add another.
 */
package com.zenletra.fish.vip

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.share.ShareActivity
import com.zenletra.fish.vip.shop.ShopActivity
import com.zenletra.fish.vip.shop.ShopEditActivity
import com.zenletra.fish.vip.shop.ShopInfoActivity
import com.zenletra.fish.vip.shop.ShopModuleActivity
import com.zenletra.stub.ShopRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ShopDecorationTest : AppTest() {

    @Test
    fun shopDecoration() {
        val me = signInAt(10)
        val cream = backend.product("保湿面霜").id
        val nuts = backend.product("每日坚果礼盒").id
        val shop = backend.shop().shopOf(me)
        shop.material = ShopRoutes.Material(backend.newId()).apply { description = "本周上新"; urlType = "pic"; url = "http://pic/1.png" }
        // The two modules get different second arguments. The expected count of seven rows shows
        // that the first module adds one product row and the second adds one row that holds both
        // of its products.
        val single = ShopRoutes.Module(backend.newId(), 2, "单品推荐").apply { itemIds.add(cream) }
        val pair = ShopRoutes.Module(backend.newId(), 3, "双列精选").apply { itemIds.addAll(listOf(cream, nuts)) }
        shop.modules.addAll(listOf(single, pair))

        val act = Robolectric.buildActivity(ShopEditActivity::class.java).setup().get()
        val list = act.view<RecyclerView>(R.id.shop_recycler_view)
        // info, material, module, its product, module, its pair of products, footer
        waitUntil { list.count() == 7 }
        assertEquals("小鱼的店铺", list.rowAt(0).findViewById<TextView>(R.id.shop_tv_name).text.toString())
        assertEquals("本周上新", list.rowAt(1).findViewById<TextView>(R.id.shop_tv_desc).text.toString())
        assertEquals("双列精选", list.rowAt(4).findViewById<TextView>(R.id.shop_tv_mode_name).text.toString())

        // Move the second module up: its controls sit on its last row.
        list.rowAt(5).findViewById<View>(R.id.shop_tv_up).performClick()
        // The backend order is checked before the view because the list only redraws after the
        // reply is handled.
        waitUntil { shop.modules.map { it.id } == listOf(pair.id, single.id) }
        // After the swap, the pair module's header sits at row 2, straight after the info and
        // material rows.
        waitUntil { list.rowAt(2).findViewById<TextView>(R.id.shop_tv_mode_name).text.toString() == "双列精选" }

        // Row 1 is the material row. Its toggle clears the backend's display flag and relabels the
        // row as hidden.
        list.rowAt(1).findViewById<View>(R.id.shop_tv_toggle_display).performClick()
        waitUntil { !shop.material!!.display }
        waitUntil { list.rowAt(1).findViewById<TextView>(R.id.shop_tv_display_state).text.toString() == "已隐藏" }

        // After the swap, row 5 is the last row of the single-product module. Deleting it leaves
        // five rows: info, material, the pair header, its pair row and the footer.
        list.rowAt(5).findViewById<View>(R.id.shop_iv_delete).performClick()
        waitUntil { shop.modules.map { it.id } == listOf(pair.id) }
        waitUntil { list.count() == 5 }

        // Row 4 is now the footer. The add request must carry an id extra of 0 rather than the -1
        // default, so the key is present.
        list.rowAt(4).findViewById<View>(R.id.shop_iv_add).performClick()
        val add = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals(ShopModuleActivity::class.java.name, add.component?.className)
        assertEquals(0L, add.getLongExtra(IntentKeys.RouterKeys.keyId(), -1))
        list.rowAt(0).findViewById<View>(R.id.shop_tv_modify_name).performClick()
        val info = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals(ShopInfoActivity::class.java.name, info.component?.className)
        // The info screen is opened with the shop's id under the id key, not under the keyId key
        // used for modules.
        assertEquals(shop.id, info.getLongExtra(IntentKeys.RouterKeys.idKey, 0))
        // The second right-hand navigation button opens the preview for the signed-in member's
        // user id. The first right-hand button opens sharing.
        act.view<View>(R.id.navigation_tv_right_2).performClick()
        val preview = act.started()!!
        assertEquals(ShopActivity::class.java.name, preview.component?.className)
        assertEquals(me.userId, preview.getLongExtra(IntentKeys.RouterKeys.userIdKey(), 0))
        act.view<View>(R.id.navigation_tv_right).performClick()
        assertEquals(ShareActivity::class.java.name, act.started()?.component?.className)
    }

    @Test
    fun moduleCountIsLimited() {
        val me = signInAt(10)
        val shop = backend.shop().shopOf(me)
        // Ten modules are seeded before the editor opens.
        repeat(10) { shop.modules.add(ShopRoutes.Module(backend.newId(), 2, "模块$it")) }
        val act = Robolectric.buildActivity(ShopEditActivity::class.java).setup().get()
        val list = act.view<RecyclerView>(R.id.shop_recycler_view)
        // Any count above two means the modules have loaded. The add control sits on the last row,
        // whatever the exact count is.
        waitUntil { list.count() > 2 }
        list.rowAt(list.count() - 1).findViewById<View>(R.id.shop_iv_add).performClick()
        assertEquals("已达到自定义模块上限", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // At the limit, only the toast appears and no screen is started for a result.
        assertFalse(shadowOf(act).nextStartedActivityForResult != null)
    }
}
