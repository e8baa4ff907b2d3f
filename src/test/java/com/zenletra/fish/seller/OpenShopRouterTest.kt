/*
 * Checks the open-shop router, which routes by the signed-in member's real-name record and shop in
 * the backend, and the real-name OCR form it leads to. Tests seed backend.seller().identities or a
 * shop before building ShopCheckStatusActivity, because the router reads them as it starts.
 * Routing is awaited with peekNextStartedActivity, which leaves the intent in place so started()
 * can still consume it afterwards.
 */
package com.zenletra.fish.seller

import android.widget.EditText
import android.widget.TextView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.seller.apply.ShopAgreementActivity
import com.zenletra.fish.seller.apply.ShopCheckStatusActivity
import com.zenletra.fish.seller.apply.ShopVerifyActivity
import com.zenletra.fish.verify.WGIdCardOcrActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 1 and 1a: the open-shop router checks the real name, then the shop, and routes on. */
class OpenShopRouterTest : AppTest() {

    /** Real name known and no shop yet, so the agreement comes next. */
    @Test
    fun openShopRouter() {
        val me = signIn()
        // Seeding the identity before the router starts is what skips the real-name dialog.
        backend.seller().identities[me.userId] = "张三" to "11010119900101123X"
        val router = Robolectric.buildActivity(ShopCheckStatusActivity::class.java).setup().get()
        waitUntil { shadowOf(router).peekNextStartedActivity() != null }
        assertEquals(ShopAgreementActivity::class.java.name, router.started()!!.component!!.className)
    }

    /** No real name yet: the dialog leads to the real-name screen, which the server accepts. */
    @Test
    fun realNameDialog() {
        val me = signIn()
        val router = Robolectric.buildActivity(ShopCheckStatusActivity::class.java).setup().get()
        // With no identity entry the router shows a dialog instead of starting a screen, so the
        // wait is on the dialog.
        waitUntil { router.withDialog("您尚未进行实名认证") }
        clickInDialog("去认证")
        assertEquals(WGIdCardOcrActivity::class.java.name, router.started()!!.component!!.className)

        // The OCR screen is built on its own; the router's intent was only checked for its target.
        val ocr = Robolectric.buildActivity(WGIdCardOcrActivity::class.java).setup().get()
        ocr.view<EditText>(R.id.ocr_ed_name).setText("张三")
        ocr.view<EditText>(R.id.ocr_ed_id_card).setText("11010119900101123X")
        ocr.view<TextView>(R.id.ocr_tv_submit).performClick()
        waitUntil { ocr.isFinishing }
        // The form stores the pair under the member's user id, with the name as first.
        assertEquals("张三", backend.seller().identities[me.userId]!!.first)
    }

    @Test
    fun refusedApplicationShowsReason() {
        val me = signIn()
        backend.seller().identities[me.userId] = "张三" to "11010119900101123X"
        // The shop exists and its review is refused before the router starts, so the router sends
        // the member to the status screen.
        val shop = backend.seller().openShop(me).apply { verifyStatus = 0 }
        backend.seller().review(shop.shopId, pass = false, reason = "营业执照不清晰")
        val router = Robolectric.buildActivity(ShopCheckStatusActivity::class.java).setup().get()
        waitUntil { shadowOf(router).peekNextStartedActivity() != null }
        // Built from the router's own intent, so the verify screen receives whatever extras the
        // router put on it.
        val verify = Robolectric.buildActivity(ShopVerifyActivity::class.java, router.started()).setup().get()
        assertEquals("营业执照不清晰", verify.view<TextView>(R.id.shop_verify_tv_desc).text.toString())
        assertEquals("重新提交", verify.view<TextView>(R.id.shop_verify_tv_action).text.toString())
    }

    @Test
    fun realNameNeedsEighteenDigits() {
        signIn()
        val ocr = Robolectric.buildActivity(WGIdCardOcrActivity::class.java).setup().get()
        ocr.view<EditText>(R.id.ocr_ed_name).setText("张三")
        ocr.view<EditText>(R.id.ocr_ed_id_card).setText("1101")
        ocr.view<TextView>(R.id.ocr_tv_submit).performClick()
        assertEquals("请输入18位身份证号", ShadowToast.getTextOfLatestToast())
        // A four-character id is refused on the client: the toast shows and no identity reaches
        // the backend.
        assertTrue(backend.seller().identities.isEmpty())
    }
}
