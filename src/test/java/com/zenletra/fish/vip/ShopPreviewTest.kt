/*
 * Opens another member's shop page by user id and checks how its parts become list rows: the info
 * row, a hidden material row, a module header and the product rows. The seeded three-product
 * module is split into rows of two and one. The signed-in member is at level 10, and the owner is
 * a separate member.
 */
package com.zenletra.fish.vip

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.vip.shop.ShopActivity
import com.zenletra.stub.ShopRoutes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class ShopPreviewTest : AppTest() {

    @Test
    fun shopPreview() {
        signInAt(10)
        val owner = backend.addMember("13900000000", "店主")
        val shop = backend.shop().shopOf(owner)
        shop.introduction = "只卖好东西"
        shop.material = ShopRoutes.Material(backend.newId()).apply { urlType = "pic"; url = "http://pic/1.png"; display = false }
        shop.modules.add(ShopRoutes.Module(backend.newId(), 3, "双列精选").apply {
            itemIds.addAll(listOf(backend.product("保湿面霜").id, backend.product("每日坚果礼盒").id, backend.product("氨基酸洁面乳").id))
        })
        // The owner's user id is the only extra passed. ShopActivity must resolve the shop from
        // it.
        val intent = Intent(RuntimeEnvironment.getApplication(), ShopActivity::class.java)
                .putExtra(IntentKeys.RouterKeys.userIdKey(), owner.userId)
        val act = Robolectric.buildActivity(ShopActivity::class.java, intent).setup().get()
        // The title reads 小鱼的店铺, the signed-in member's default nickname, while the info row below
        // shows the owner's name.
        assertEquals("小鱼的店铺", act.view<TextView>(R.id.navigation_title).text.toString())
        val list = act.view<RecyclerView>(R.id.shop_recycler_view)
        // info, the hidden material (no space), the module, two rows of products: two and one
        waitUntil { list.count() == 5 }
        assertEquals("店主的店铺", list.rowAt(0).findViewById<TextView>(R.id.shop_tv_name).text.toString())
        assertEquals("只卖好东西", list.rowAt(0).findViewById<TextView>(R.id.shop_tv_intro).text.toString())
        // A hidden material keeps its list position but is laid out with zero height, so the later
        // row indices do not shift.
        assertEquals(0, list.rowAt(1).height)
        // Row 3 is the first product row. It holds two cells, and the third product falls to row
        // 4.
        val firstRow = list.rowAt(3).findViewById<android.view.ViewGroup>(R.id.shop_ly_cells)
        assertEquals("保湿面霜", firstRow.getChildAt(0).findViewById<TextView>(R.id.item_tv_title).text.toString())
        assertEquals("每日坚果礼盒", firstRow.getChildAt(1).findViewById<TextView>(R.id.item_tv_title).text.toString())
    }
}
