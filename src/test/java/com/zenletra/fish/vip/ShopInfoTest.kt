/*
 * Tests the shop info screen, which is opened for a result from a bare activity the way the editor
 * opens it. The name and intro are edited through a separate ShopNameActivity, and its result is
 * fed back by hand. Saving finishes with RESULT_OK and writes to the backend shop. The avatar goes
 * through a pick, a square uCrop and an upload. Leaving with unsaved edits asks first, and a
 * confirmed exit leaves the backend name untouched.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.yalantis.ucrop.UCrop
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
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
        // start launches for a result, so its intent is taken from nextStartedActivityForResult
        // and used to build the real screen.
        ShopInfoActivity.start(editor, shop.id, 7)
        val act = Robolectric.buildActivity(ShopInfoActivity::class.java, shadowOf(editor).nextStartedActivityForResult.intent).setup().get()
        // Returning only after the loaded shop name shows ensures that later edits are not
        // overwritten by the initial load.
        waitUntil { act.view<TextView>(R.id.shop_tv_name).text.toString() == "小鱼的店铺" }
        return act
    }

    /** Opens the name (or intro) editor from the info screen, types text and saves it back. */
    private fun Activity.editText(row: Int, field: Int, text: String) {
        // row is the layout that opens the editor and field is the editor's EditText.
        // ShopNameActivity is built for both the name and the intro.
        view<View>(row).performClick()
        val ask = shadowOf(this).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(ShopNameActivity::class.java, ask.intent).setup().get()
        editor.view<EditText>(field).setText(text)
        editor.view<View>(R.id.shop_tv_save).performClick()
        // Robolectric does not pass results between activities, so the editor's result code and
        // intent are handed to this activity's pending request.
        shadowOf(this).receiveResult(ask.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
    }

    @Test
    fun shopInfo() {
        val act = openInfo()
        // openInfo created exactly one shop, so single() picks it up.
        val shop = backend.shop().shops.values.single()
        act.editText(R.id.shop_ly_name, R.id.shop_ed_name, "小鱼好物")
        act.editText(R.id.shop_ly_intro, R.id.shop_ed_intro, "只卖好东西")
        assertEquals("小鱼好物", act.view<TextView>(R.id.shop_tv_name).text.toString())
        assertEquals("只卖好东西", act.view<TextView>(R.id.shop_tv_intro).text.toString())

        act.view<View>(R.id.navigation_tv_right).performClick()
        waitUntil { act.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        // The backend only changes once the right-hand button saves. The edits above only changed
        // the screen.
        assertEquals("小鱼好物", shop.name)
        assertEquals("只卖好东西", shop.introduction)
    }

    @Test
    fun avatarIsCroppedSquareAndUploaded() {
        val act = openInfo()
        act.view<View>(R.id.shop_ly_avatar).performClick()
        // answerPick returns a file to the picker request. answerCrop writes a cropped file at
        // uCrop's output URI and returns the crop request, whose aspect ratio extras are read
        // next.
        act.answerPick()
        val crop = act.answerCrop()
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f))
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f))
        // The upload request is logged before saving. settle() lets its reply land, so that the
        // saved avatar URL is the uploaded one.
        waitUntil { backend.log.any { it.startsWith("doc/api/common/upload.json") } }
        settle()
        act.view<View>(R.id.navigation_tv_right).performClick()
        waitUntil { act.isFinishing }
        assertTrue(backend.shop().shops.values.single().avatarUrl!!.contains("/files/"))
    }

    @Test
    fun unsavedChangesAskBeforeLeaving() {
        val act = openInfo()
        act.editText(R.id.shop_ly_name, R.id.shop_ed_name, "改了名字")
        // With an edited name pending, pressing back asks for confirmation instead of finishing.
        act.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("该页面尚未保存，是否返回？", dialog.message())
        dialog.click("取消")
        assertFalse(act.isFinishing)
        act.onBackPressed()
        ShadowDialog.getLatestDialog().click("确定")
        assertTrue(act.isFinishing)
        // The edit was never saved, so the backend keeps the original name.
        assertEquals("小鱼的店铺", backend.shop().shops.values.single().name)
    }
}
