/*
 * Walks the shop application: agreement page, application form, review status screen, deposit
 * payment and its result, the progress view, and the licence upload a business shop needs.
 * realNamed signs in and records a real-name identity before any application screen is built.
 * Screens are built one at a time. Moves between them are checked through the next started intent,
 * and server effects through backend.seller() shops, payments and verify status. The client never
 * completes a deposit payment; only markDepositPaid changes the shop's status.
 */
package com.zenletra.fish.seller

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.order.grantPayPermissions
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.seller.apply.ShopAgreementActivity
import com.zenletra.fish.seller.apply.ShopInputInfoActivity
import com.zenletra.fish.seller.apply.ShopPayDepositActivity
import com.zenletra.fish.seller.apply.ShopPayResultActivity
import com.zenletra.fish.seller.apply.ShopPostLicenseActivity
import com.zenletra.fish.seller.apply.ShopVerifyActivity
import com.zenletra.fish.seller.publish.PublishProdHomeActivity
import com.zenletra.fish.widget.ScrollWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Agreement, application form, review status, deposit and its result, the progress view. */
class ShopApplicationTest : AppTest() {

    /**
     * Returns the signed-in member after storing an identity under its user id.
     */
    private fun realNamed() = signIn().also { backend.seller().identities[it.userId] = "张三" to "11010119900101123X" }

    @Test
    fun shopAgreement() {
        realNamed()
        val agreement = Robolectric.buildActivity(ShopAgreementActivity::class.java).setup().get()
        assertEquals("file:///android_asset/html/user_agreement.html",
                shadowOf(agreement.view<ScrollWebView>(R.id.h5_webview)).lastLoadedUrl)
        agreement.view<View>(R.id.shop_apply_tv_agree).performClick()
        assertEquals(ShopInputInfoActivity::class.java.name, agreement.started()!!.component!!.className)
    }

    @Test
    fun shopApplicationForm() {
        val me = realNamed()
        val form = Robolectric.buildActivity(ShopInputInfoActivity::class.java).setup().get()
        settle()
        // The hotline starts as the member's mobile.
        assertEquals("13800000000", form.view<EditText>(R.id.shop_input_ed_service_phone).text.toString())
        form.view<EditText>(R.id.shop_input_ed_name).setText("张三的小店")
        form.view<View>(R.id.shop_input_ll_type).performClick()
        // The personal type needs no licence, unlike the business type tested below.
        clickInDialog("个人店")
        form.view<View>(R.id.shop_input_ll_category).performClick()
        // Category wheel position 1 becomes the mainCategory asserted below.
        pick(1)
        form.view<View>(R.id.shop_input_ll_area).performClick()
        // Three wheels, one position each; the chosen names are joined with spaces in the area
        // field.
        pick(0, 1, 0)
        assertEquals("江苏省 苏州市 吴中区", form.view<TextView>(R.id.shop_input_tv_area_selected).text.toString())
        assertTrue(form.view<TextView>(R.id.shop_input_tv_next).isEnabled)
        form.view<View>(R.id.shop_input_tv_next).performClick()
        waitUntil { form.isFinishing }
        // Submitting creates the shop in the backend, waiting for review, and the form routes to
        // the status screen.
        val shop = backend.seller().shopOf(me.userId)!!
        assertEquals(listOf("张三的小店", "美妆个护", SellerResp.VerifyStatus.WATTING.status),
                listOf(shop.shopName, shop.mainCategory, shop.verifyStatus))
        assertEquals(ShopVerifyActivity::class.java.name, form.started()!!.component!!.className)
    }

    /** Passed review: the status screen leads to the deposit, which pays through Alipay and stays unpaid. */
    @Test
    fun depositPayment() {
        val me = realNamed()
        // A shop that passed review and still owes the deposit, the state in which the status
        // screen's action leads to payment.
        val shop = backend.seller().openShop(me, "张三的小店").apply { verifyStatus = SellerResp.VerifyStatus.PAY.status; depositPaid = false }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // start builds the intent with the status, and the verify screen is built from that
        // intent.
        ShopVerifyActivity.start(host, SellerResp.VerifyStatus.PAY.status)
        val verify = Robolectric.buildActivity(ShopVerifyActivity::class.java, host.started()).setup().get()
        verify.view<View>(R.id.shop_verify_tv_action).performClick()
        assertEquals(ShopPayDepositActivity::class.java.name, verify.started()!!.component!!.className)

        grantPayPermissions()
        val deposit = Robolectric.buildActivity(ShopPayDepositActivity::class.java).setup().get()
        waitUntil { deposit.view<View>(R.id.shop_pay_deposit_tv_next).visibility == View.VISIBLE }
        // The amount is checked only after the next button has become visible.
        assertEquals("¥ 500.00", deposit.view<TextView>(R.id.shop_pay_deposit_tv_num).text.toString())
        deposit.view<View>(R.id.shop_pay_deposit_tv_next).performClick()
        waitUntil(10000) { deposit.isFinishing }
        val result = deposit.started()!!
        assertEquals(ShopPayResultActivity::class.java.name, result.component!!.className)
        // The deposit result uses payResultKey, not the payStatusKey of the membership result.
        assertEquals(SellerResp.PayResult.FAIL.status, result.getIntExtra(IntentKeys.RouterKeys.payResultKey(), 0))
        assertFalse(backend.seller().payments.single().paid)

        // Only Alipay's notice marks it paid.
        backend.seller().markDepositPaid(shop.shopId)
        // Marking the deposit paid moves the shop from PAY to SUCCESS.
        assertEquals(SellerResp.VerifyStatus.SUCCESS.status, shop.verifyStatus)
    }

    @Test
    fun depositResult() {
        realNamed()
        val result = Robolectric.buildActivity(ShopPayResultActivity::class.java, Intent()
                .putExtra(IntentKeys.RouterKeys.payResultKey(), SellerResp.PayResult.SUCCESS.status)).setup().get()
        assertEquals("支付成功", result.view<TextView>(R.id.shop_pay_tv_status).text.toString())
        // On success the result screen offers to post a first product.
        result.view<View>(R.id.shop_pay_tv_post_prod).performClick()
        assertEquals(PublishProdHomeActivity::class.java.name, result.started()!!.component!!.className)
    }

    /** A failed deposit keeps the progress at step 3, with the retry offered. */
    @Test
    fun applyProgress() {
        realNamed()
        val result = Robolectric.buildActivity(ShopPayResultActivity::class.java, Intent()
                .putExtra(IntentKeys.RouterKeys.payResultKey(), SellerResp.PayResult.FAIL.status)).setup().get()
        val circles = listOf(R.id.shop_apply_progress_circle_one, R.id.shop_apply_progress_circle_two,
                R.id.shop_apply_progress_circle_three, R.id.shop_apply_progress_circle_four)
        // A failed payment fills the first three circles red and leaves the fourth grey.
        assertEquals(listOf(R.drawable.bg_red_circle, R.drawable.bg_red_circle, R.drawable.bg_red_circle, R.drawable.bg_grey_circle),
                circles.map { shadowOf(result.view<View>(it).background).createdFromResId })
        result.view<View>(R.id.shop_tv_pay_again).performClick()
        assertEquals(ShopPayDepositActivity::class.java.name, result.started()!!.component!!.className)
    }

    @Test
    fun businessShopNeedsLicence() {
        realNamed()
        val form = Robolectric.buildActivity(ShopInputInfoActivity::class.java).setup().get()
        form.view<View>(R.id.shop_input_ll_type).performClick()
        clickInDialog("个体工商户店")
        // The business type opens the licence screen for a result instead of setting the type at
        // once.
        val open = shadowOf(form).nextStartedActivityForResult
        assertEquals(ShopPostLicenseActivity::class.java.name, open.intent.component!!.className)

        val licence = Robolectric.buildActivity(ShopPostLicenseActivity::class.java).setup().get()
        // Confirm stays disabled until a picture is uploaded.
        assertFalse(licence.view<View>(R.id.license_tv_confirm).isEnabled)
        licence.view<View>(R.id.license_iv_pic).performClick()
        licence.answerPick()
        waitUntil { licence.view<View>(R.id.license_tv_confirm).isEnabled }
        licence.view<View>(R.id.license_tv_confirm).performClick()
        // The uploaded picture's url comes back under getKey(), pointing at the backend's upload
        // path.
        val pic = shadowOf(licence).resultIntent.getStringExtra(IntentKeys.RouterKeys.getKey())!!
        assertTrue(pic.contains("/files/"))

        // Feeding the licence result back to the form is what sets the type text.
        shadowOf(form).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(licence).resultIntent)
        assertEquals("个体工商户店", form.view<TextView>(R.id.shop_input_tv_type_selected).text.toString())
    }

    @Test
    fun hotlineMustBeAMobileNumber() {
        realNamed()
        val form = Robolectric.buildActivity(ShopInputInfoActivity::class.java).setup().get()
        form.view<EditText>(R.id.shop_input_ed_service_phone).setText("0571123")
        form.view<View>(R.id.shop_input_tv_next).performClick()
        // A number that is not a mobile is refused with a toast, and no shop is created.
        assertEquals("客服电话需要输入手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.seller().shops.isEmpty())
    }
}
