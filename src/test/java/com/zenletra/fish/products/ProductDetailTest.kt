/*
 * Tests ProductionActivity, which a local open helper starts with the product id as the prodId
 * extra. The header helper reads row 0 of the detail list. The first test checks the header's
 * prices, origin, flag picture, SKUs, picture count and comments, then buys through the SKU
 * dialog. Buying must send a preview request with the first SKU's id and open SettleActivity.
 * Other tests cover the comment-count link, the membership package hiding add-to-cart and buying
 * while signed out.
 */
package com.zenletra.fish.products

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.home.LoginActivity
import com.zenletra.fish.prod.CommentListActivity
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.stub.CoreRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ProductDetailTest : AppTest() {

    private fun open(id: Long) = Robolectric.buildActivity(ProductionActivity::class.java,
            Intent().putExtra("prodId", id)).setup().get()

    private fun header(act: ProductionActivity) = act.findViewById<RecyclerView>(R.id.prod_recycler_view).row(0)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun productDetailShowsTheProductAndBuysNow() {
        signIn()
        // The flag prefix the launch screen stores from the init config.
        AppGlobals.accessor.setImageBaseUrl((backend.extras["config"] as CoreRoutes.Config).flagPrefix)
        val cream = backend.catalogue().named("保湿面霜")
        val act = open(cream.id)
        // The header fills in after the detail request returns, so every later read waits for the
        // title first.
        waitUntil { text(header(act), R.id.prod_tv_title) == "保湿面霜" }
        val h = header(act)
        assertEquals("￥199.00", text(h, R.id.prod_tv_price))
        // The second, higher price is the price_fake field, shown next to the selling price.
        assertEquals("￥259.00", text(h, R.id.prod_tv_price_fake))
        assertEquals("日本 海外直发", text(h, R.id.prod_tv_country))
        // The flag's picture comes from the backend's own port; a failed load leaves no picture.
        waitUntil { header(act).findViewById<ImageView>(R.id.prod_iv_flag).drawable is BitmapDrawable }
        assertEquals("50g,100g", text(h, R.id.prod_tv_sku))
        // Two carousel pictures give the indicator 1/2.
        assertEquals("1/2", text(h, R.id.prod_tv_indicator))
        waitUntil { text(header(act), R.id.prod_tv_comment_count) == "商品评价(3)" }
        assertEquals("路人甲", text(header(act), R.id.prod_tv_comment_name))
        // Header, one detail picture, footer.
        assertEquals(3, act.findViewById<RecyclerView>(R.id.prod_recycler_view).count())

        act.findViewById<View>(R.id.prod_tv_buy).performClick()
        // Buying opens the SKU dialog, and confirming it with its default choice starts the order
        // preview.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sku_tv_confirm).performClick()
        // The settle screen starts only after the preview request returns, so the test waits for a
        // started intent.
        waitUntil { shadowOf(act).peekNextStartedActivity() != null }
        assertEquals("com.zenletra.fish.order.SettleActivity", shadowOf(act).nextStartedActivity.component?.className)
        // The backend log holds each request's path and body, so this finds the preview request
        // carrying the first SKU's id.
        assertTrue(backend.log.any { it.startsWith("doc/api/common/auth/order/previewOrder.json") && it.contains("\"skuId\":${cream.skus[0].id}") })
    }

    @Test
    fun commentCountOpensTheCommentList() {
        val cream = backend.catalogue().named("保湿面霜")
        val act = open(cream.id)
        waitUntil { text(header(act), R.id.prod_tv_comment_count) == "商品评价(3)" }
        header(act).findViewById<View>(R.id.prod_tv_comment_count).performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(CommentListActivity::class.java.name, next.component?.className)
        assertEquals(cream.id, next.getLongExtra("prodId", 0))
    }

    @Test
    fun membershipPackageCannotGoToTheCart() {
        val act = open(backend.catalogue().named("金卡会员礼包").id)
        waitUntil { text(header(act), R.id.prod_tv_title) == "金卡会员礼包" }
        // The membership package hides the add-to-cart button.
        assertEquals(View.GONE, act.findViewById<View>(R.id.prod_tv_add).visibility)
    }

    @Test
    fun buyingSignedOutAsksForLogin() {
        val act = open(backend.catalogue().named("保湿面霜").id)
        // No signIn here, so the buy tap must send the user to LoginActivity instead of opening
        // the SKU dialog.
        act.findViewById<View>(R.id.prod_tv_buy).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(act).nextStartedActivity.component?.className)
    }
}
