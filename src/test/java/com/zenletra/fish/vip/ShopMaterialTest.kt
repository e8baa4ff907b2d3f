/*
 * Tests the shop material editor: text with a live counter, a picture cropped to 16:9 or a video,
 * and a linked product taken from the pool screen. The result is saved as the backend shop's
 * material. Camera and storage permissions are granted before each test so the picker flow can
 * run. openMaterial returns only after the pool search request has been logged and settled. Saving
 * text alone shows a toast and stores no material.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.vip.shop.ShopPoolActivity
import com.zenletra.fish.vip.shop.ShopStuffActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ShopMaterialTest : AppTest() {

    @Before
    fun grantPickerPermissions() {
        // Granting these permissions on the application shadow lets the picker open without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
    }

    private fun openMaterial(): ShopStuffActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The editor is launched for a result from a bare host, and that request's intent is
        // replayed to build the real screen.
        ShopStuffActivity.start(host, 0L, 3)
        val act = Robolectric.buildActivity(ShopStuffActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
                .setup().get()
        waitUntil { backend.log.any { it.startsWith("doc/api/app/auth/memberShop/searchPools.json") } }
        settle()
        return act
    }

    /**
     * The add icon opens a dialog of choices, and the option is clicked by its visible text.
     */
    private fun ShopStuffActivity.choose(kind: String) {
        view<View>(R.id.shop_iv_add).performClick()
        ShadowDialog.getLatestDialog().click(kind)
    }

    @Test
    fun shopMaterial() {
        val me = signInAt(10)
        val act = openMaterial()
        act.view<EditText>(R.id.shop_ed_stuff).setText("本周上新")
        // The counter shows the typed length over 50; the four characters typed give 4/50.
        assertEquals("4/50", act.view<TextView>(R.id.shop_tv_count).text.toString())

        act.choose("图片")
        act.answerPick()
        val crop = act.answerCrop()
        assertEquals(16f, crop.getFloatExtra(com.yalantis.ucrop.UCrop.EXTRA_ASPECT_RATIO_X, 0f))
        assertEquals(9f, crop.getFloatExtra(com.yalantis.ucrop.UCrop.EXTRA_ASPECT_RATIO_Y, 0f))
        // Both the visible background and the logged upload are awaited, because the crop result
        // is shown before the upload finishes.
        waitUntil { act.view<View>(R.id.shop_iv_bg).visibility == View.VISIBLE && backend.log.any { it.startsWith("doc/api/common/upload.json") } }
        settle()

        // The linked product is picked from a pool.
        act.view<View>(R.id.shop_tv_pick).performClick()
        val ask = shadowOf(act).nextStartedActivityForResult
        val pool = Robolectric.buildActivity(ShopPoolActivity::class.java, ask.intent).setup().get()
        // The pool list lives inside a ShopPoolFragment, so it is reached through the fragment
        // manager rather than the activity's views.
        val page = pool.supportFragmentManager.fragments.filterIsInstance<com.zenletra.fish.vip.shop.ShopPoolFragment>().first().requireView().findViewById<RecyclerView>(R.id.pool_recycler_view)
        waitUntil { page.count() == 3 }
        // Tapping a row finishes the pool straight away, with no confirm button as used in the
        // module test.
        page.rowAt(2).performClick()
        assertTrue(pool.isFinishing)
        // The pool's result intent is passed as null, yet the chosen product's name still shows
        // afterwards.
        shadowOf(act).receiveResult(ask.intent, shadowOf(pool).resultCode, null)
        assertEquals("每日坚果礼盒", act.view<TextView>(R.id.shop_tv_prod).text.toString())

        act.view<View>(R.id.navigation_tv_right).performClick()
        waitUntil { act.isFinishing }
        val material = backend.shop().shopOf(me).material!!
        assertEquals("本周上新", material.description)
        assertEquals("pic", material.urlType)
        assertTrue(material.url.contains("/files/"))
        assertEquals(backend.product("每日坚果礼盒").id, material.itemId)
    }

    @Test
    fun aVideoIsCompressedThenUploaded() {
        val me = signInAt(10)
        val act = openMaterial()
        act.choose("视频")
        // A 4096-byte file named as an mp4 is returned from the picker. No crop step follows, and
        // the player view appears.
        act.answerPick("clip.mp4", ByteArray(4096) { it.toByte() })
        assertEquals(View.VISIBLE, act.view<View>(R.id.shop_player).visibility)
        act.view<View>(R.id.navigation_tv_right).performClick()
        // A ten-second wait is allowed because saving a video runs its processing and then the
        // upload.
        waitUntil(10000) { act.isFinishing }
        val material = backend.shop().shopOf(me).material!!
        assertEquals("video", material.urlType)
        @Suppress("UNCHECKED_CAST")
        assertEquals(4096, (backend.extras["files"] as Map<String, ByteArray>).values.last().size)
    }

    @Test
    fun materialNeedsAPictureOrVideo() {
        signInAt(10)
        val act = openMaterial()
        act.view<EditText>(R.id.shop_ed_stuff).setText("只有文字")
        act.view<View>(R.id.navigation_tv_right).performClick()
        assertEquals("请选择关联素材", ShadowToast.getTextOfLatestToast())
        settle()
        // firstOrNull is used because no shop may exist in the backend at all.
        assertEquals(null, backend.shop().shops.values.firstOrNull()?.material)
    }
}
