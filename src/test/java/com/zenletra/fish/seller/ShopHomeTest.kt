/*
 * Drives two seller screens end to end against the in-memory backend: first the public shop home,
 * then the form that edits shop details. Each test seeds the backend, signs the member in, and
 * starts the activity with the shop id in its intent. It then polls the UI with waitUntil until
 * the asynchronous loads have filled it. At the end it reads the same backend objects back, so any
 * write the UI makes is checked on the seeded shop itself.
 */
package com.zenletra.fish.seller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.seller.shop.ShopHomeActivity
import com.zenletra.fish.seller.shop.ShopInfoEditActivity
import com.zenletra.stub.SellerRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The shop home (header, paged products, cover) and the shop info editor. */
class ShopHomeTest : AppTest() {

    @Test
    fun shopHome() {
        val me = backend.addMember("13800000000")
        // The summary set here is what the header row must show later, so the header text comes
        // from the shop record and not from the layout.
        val shop = backend.seller().openShop(me, "鱼乐小店").apply { shopSummary = "好货不贵" }
        signIn(me)
        // Twelve products are seeded so that the catalogue spans two pages and the paging step
        // below has something to load.
        repeat(12) { n ->
            backend.seller().items[backend.newId()] = SellerRoutes.Item(backend.newId(), shop.shopId).apply {
                name = "商品$n"; status = 0; skus = listOf(SellerRoutes.Sku(backend.newId(), "默认", 10f, 1, 1f))
            }
        }
        // The shop id travels under IntentKeys.shopIdKey, which is the key the home screen reads
        // the shop from.
        val home = Robolectric.buildActivity(ShopHomeActivity::class.java,
                Intent().putExtra(IntentKeys.shopIdKey, shop.shopId)).setup().get()
        val list = home.view<RecyclerView>(R.id.shop_home_list)
        // Eleven rows is the header at position 0 plus the first ten products, which shows that
        // the first page stops short of all twelve.
        waitUntil { list.adapter?.itemCount == 11 }
        assertEquals("好货不贵", list.rowAt(0).findViewById<TextView>(R.id.shop_head_tv_summary).text.toString())

        // Scrolling to the end loads the second page.
        list.scrollToEnd()
        // Thirteen is the header plus all twelve products, so the second page brought in exactly
        // the two that were left.
        waitUntil { list.adapter?.itemCount == 13 }

        // The owner changes the cover: pick, upload, and the shop keeps the uploaded picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // After the scroll to the end the header has scrolled out of view, so the list goes back
        // to the top before rowAt(0) reads the header.
        list.scrollToPosition(0)
        list.rowAt(0).findViewById<View>(R.id.shop_head_bg).performClick()
        clickInDialog("更改店铺封面")
        home.answerPick()
        waitUntil { shadowOf(home).resultCode == Activity.RESULT_OK }
        // The cover must now hold the uploaded path, so this checks that the upload result was
        // written back to the shop record.
        assertTrue(shop.shopCover!!.contains("/files/"))
    }

    @Test
    fun shopInfoEdit() {
        val me = backend.addMember("13800000000")
        // A preset hotline gives the form a known value to wait for, and a preset area gives the
        // picker a known starting value to change.
        val shop = backend.seller().openShop(me).apply { consumerHotline = "13900000000"; areaString = "浙江省 杭州市 西湖区" }
        signIn(me)
        val edit = Robolectric.buildActivity(ShopInfoEditActivity::class.java,
                Intent().putExtra(IntentKeys.idKey(), shop.shopId)).setup().get()
        // The form fills itself asynchronously, so edits made before the phone field shows the
        // stored hotline could be overwritten by that load.
        waitUntil { edit.view<EditText>(R.id.shop_input_ed_service_phone).text.toString() == "13900000000" }
        settle()
        edit.view<EditText>(R.id.publish_prod_desc_edit_content).setText("专注零食十年")
        edit.view<View>(R.id.shop_input_ll_area).performClick()
        pick(1, 0, 0)
        edit.view<View>(R.id.shop_input_tv_next).performClick()
        waitUntil { edit.isFinishing }
        // The district moves from 西湖区 to 上城区, and the area id is stored together with the area
        // string, so both changes come from the single pick(1, 0, 0).
        assertEquals(listOf("专注零食十年", "浙江省 杭州市 上城区", "330102"), listOf(shop.shopSummary, shop.areaString, shop.areaId))
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
    }
}
