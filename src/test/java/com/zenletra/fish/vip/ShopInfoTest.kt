package com.zenletra.fish.vip

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.yalantis.ucrop.UCrop
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.vip.shop.ShopInfoActivity
import com.zenletra.fish.vip.shop.ShopNameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ShopInfoTest : AppTest() {

    private fun openInfo(): Activity {
        val me = signInAt(10)
        val shop = backend.shop().shopOf(me)
        val editor = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShopInfoActivity.start(editor, shop.id, 7)
        val act = Robolectric.buildActivity(ShopInfoActivity::class.java, shadowOf(editor).nextStartedActivityForResult.intent).setup().get()
        waitUntil { act.view<TextView>(R.id.shop_tv_name).text.toString() == "小鱼的店铺" }
        return act
    }

    @Test
    fun shopInfo() {
        val act = openInfo()
        val shop = backend.shop().shops.values.single()

        act.view<View>(R.id.shop_ly_name).performClick()
        val ask = shadowOf(act).nextStartedActivityForResult
        val name = Robolectric.buildActivity(ShopNameActivity::class.java, ask.intent).setup().get()
        assertEquals("小鱼的店铺", name.view<EditText>(R.id.shop_ed_name).text.toString())
        name.view<EditText>(R.id.shop_ed_name).setText("小鱼好物")
        name.view<View>(R.id.shop_tv_save).performClick()
        shadowOf(act).receiveResult(ask.intent, shadowOf(name).resultCode, shadowOf(name).resultIntent)
        assertEquals("小鱼好物", act.view<TextView>(R.id.shop_tv_name).text.toString())

        // The avatar: picked, cropped square, uploaded.
        act.view<View>(R.id.shop_ly_avatar).performClick()
        act.answerPick()
        val crop = act.answerCrop()
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f))
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f))
        waitUntil { backend.log.any { it.startsWith("doc/api/common/upload.json") } }
        settle()

        act.view<View>(R.id.navigation_tv_right).performClick()
        waitUntil { act.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals("小鱼好物", shop.name)
        assertTrue(shop.avatarUrl!!.contains("/files/"))
    }

    @Test
    fun unsavedChangesAskBeforeLeaving() {
        val act = openInfo()
        act.view<View>(R.id.shop_ly_bg).performClick()
        act.answerPick()
        val crop = act.answerCrop()
        assertEquals(2f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f))
        act.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("该页面尚未保存，是否返回？", dialog.message())
        dialog.click("取消")
        assertFalse(act.isFinishing)
        act.onBackPressed()
        ShadowDialog.getLatestDialog().click("确定")
        assertTrue(act.isFinishing)
        assertEquals(null, backend.shop().shops.values.single().shopUrl)
    }
}
