/*
 * Drives the product screen's SKU picker against the backend's seeded catalogue. Each test signs
 * in, opens the product screen for the cream found by name and waits until the first list row
 * shows its title. It then taps the add button to open the picker dialog. The first test checks
 * the opening selection, the quantity stepper's floor of 1 and the cart request sent on confirm;
 * the second checks that the dialog still opens when the product has no pictures.
 */
package com.zenletra.fish.products

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.prod.ProductionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class SkuPickerTest : AppTest() {

    @Test
    fun skuPickerChoosesAnInStockSkuAndQuantityForTheCart() {
        signIn()
        val cream = backend.catalogue().named("保湿面霜")
        val act = Robolectric.buildActivity(ProductionActivity::class.java, Intent().putExtra("prodId", cream.id)).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.prod_recycler_view)
        // row(0) measures and lays the list out on every call, so the condition can see the title
        // as soon as the product data has been bound.
        waitUntil { list.row(0).findViewById<TextView>(R.id.prod_tv_title).text.toString() == "保湿面霜" }

        act.findViewById<View>(R.id.prod_tv_add).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        fun text(id: Int) = dialog.findViewById<TextView>(id).text.toString()
        // The first SKU is picked on opening; the sold-out one cannot be picked.
        assertEquals("50g", text(R.id.sku_tv_specification))
        assertEquals("库存剩余20件", text(R.id.sku_tv_stoke))
        // Tapping the second chip must not take the selection, so the specification still shows
        // the first SKU's value.
        dialog.findViewById<FlexboxLayout>(R.id.sku_flexbox).getChildAt(1).performClick()
        assertEquals("50g", text(R.id.sku_tv_specification))

        // Minus from the starting quantity of 1 stays at 1; two pluses then give 3, the amount the
        // cart request must carry.
        dialog.findViewById<View>(R.id.item_count_minus).performClick()
        assertEquals("1", text(R.id.item_count_txt))
        dialog.findViewById<View>(R.id.item_count_plus).performClick()
        dialog.findViewById<View>(R.id.item_count_plus).performClick()
        assertEquals("3", text(R.id.item_count_txt))
        dialog.findViewById<View>(R.id.sku_tv_confirm).performClick()

        waitUntil { backend.log.any { it.startsWith("doc/api/common/auth/memberShoppingCart/saveOrUpdate") } }
        val sent = backend.log.first { it.startsWith("doc/api/common/auth/memberShoppingCart/saveOrUpdate") }
        // The logged request is matched as text: the first SKU's id, amount 3 and type add. If the
        // assertion fails, its message is the whole logged line.
        assertTrue(sent, sent.contains("\"itemSkuId\":${cream.skus[0].id}") && sent.contains("\"amount\":3") && sent.contains("\"type\":\"add\""))
        // The badge shows the cart after the add.
        waitUntil { act.findViewById<TextView>(R.id.prod_tv_cart_count).text.toString() == "3" }
    }

    /** A product with no pictures still opens its SKU picker. */
    @Test
    fun skuPickerOpensForAProductWithoutPictures() {
        signIn()
        // apply clears the pictures on the catalogue entry before the screen is built.
        val cream = backend.catalogue().named("保湿面霜").apply { picUrls = emptyList() }
        val act = Robolectric.buildActivity(ProductionActivity::class.java, Intent().putExtra("prodId", cream.id)).setup().get()
        waitUntil { act.findViewById<RecyclerView>(R.id.prod_recycler_view).row(0).findViewById<TextView>(R.id.prod_tv_title).text.toString() == "保湿面霜" }
        act.findViewById<View>(R.id.prod_tv_add).performClick()
        assertEquals("50g", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.sku_tv_specification).text.toString())
    }
}
