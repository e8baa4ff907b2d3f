/*
 * Checks the seller product manager. Two products, one with status 0 and one with status 1, go
 * into the backend; the manager shows the first in its first tab and the second in its second.
 * page() reaches the current fragment's view through SellerProdsPagerAdapter, so every check reads
 * the visible page. Tapping a product starts the publish screen for it.
 */
package com.zenletra.fish.seller

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.seller.publish.PublishProdHomeActivity
import com.zenletra.stub.SellerRoutes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** The seller product manager, on sale and warehouse tabs. */
class SellerProductsTest : AppTest() {

    @Test
    fun sellerProductManager() {
        val me = backend.addMember("13800000000")
        val shop = backend.seller().openShop(me)
        signIn(me)
        listOf("在售商品" to 0, "草稿商品" to 1).forEach { (name, status) ->
            val item = SellerRoutes.Item(backend.newId(), shop.shopId)
            item.name = name
            item.status = status
            item.skus = listOf(SellerRoutes.Sku(backend.newId(), "默认", 10f, 5, 1f))
            backend.seller().items[item.itemId] = item
        }
        val manager = Robolectric.buildActivity(SellerProdsManagerActivity::class.java).setup().get()
        // Looked up again on each call, since the current page changes with the tab.
        fun page(): View = (manager.view<ViewPager>(R.id.view_pager).adapter as SellerProdsPagerAdapter).currentPage()!!.view!!
        fun firstName() = page().findViewById<RecyclerView>(R.id.seller_prods_list).rowAt(0).findViewById<TextView>(R.id.item_tv_title).text.toString()
        // Rows load asynchronously; the first tab must settle at exactly one product.
        waitUntil { page().findViewById<RecyclerView>(R.id.seller_prods_list).adapter!!.itemCount == 1 }
        assertEquals("在售商品", firstName())

        // The second tab holds the drafts; a product opens in the publish screen for editing.
        manager.view<RecyclerView>(R.id.seller_recycler_view).rowAt(1).findViewById<View>(R.id.item_tv_tab).performClick()
        // While the pager switches, the page or its first row may not exist yet and the lookups
        // throw; runCatching counts that as not ready.
        waitUntil { manager.view<ViewPager>(R.id.view_pager).currentItem == 1 && runCatching { firstName() == "草稿商品" }.getOrDefault(false) }
        page().findViewById<RecyclerView>(R.id.seller_prods_list).rowAt(0).performClick()
        val open = manager.started()!!
        assertEquals(PublishProdHomeActivity::class.java.name, open.component!!.className)
        // The started intent carries the product's id under itemIdKey.
        assertEquals(backend.seller().items.values.last().itemId, open.getLongExtra(IntentKeys.RouterKeys.itemIdKey(), 0))
    }
}
