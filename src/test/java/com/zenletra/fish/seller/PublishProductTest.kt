/*
 * Exercises product publishing. The SKU editor, price list, detail page and home form share one
 * draft through the static DraftManager, and each test either seeds that draft or reads what a
 * screen saved into it. Before every test a shop is opened for a fresh member and the draft is
 * cleared. Picture steps tap the grid's last tile, answer the picker with answerPick and then wait
 * for the upload. Submitted products are read back from backend.seller().items, and one test
 * follows a published product through the shop home into the cart.
 */
package com.zenletra.fish.seller

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.SkuPrice
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.seller.publish.DraftManager
import com.zenletra.fish.seller.publish.PublishProdDetailActivity
import com.zenletra.fish.seller.publish.PublishProdHomeActivity
import com.zenletra.fish.seller.publish.PublishProdPriceActivity
import com.zenletra.fish.seller.publish.PublishProdResultActivity
import com.zenletra.fish.seller.publish.PublishProdSkuActivity
import com.zenletra.fish.seller.shop.ShopHomeActivity
import com.zenletra.fish.seller.widget.ShopPhotoGalleryView
import com.zenletra.fish.seller.widget.ShopSubSkuItemView
import com.zenletra.stub.Member
import com.zenletra.stub.SellerRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Publishing a product through the home form and its SKU, price, detail and result screens. */
class PublishProductTest : AppTest() {

    /**
     * Set in openShop; editingAProductSavesADraft uses it to find the member's shop.
     */
    private lateinit var me: Member

    @Before
    fun openShop() {
        me = backend.addMember("13800000000")
        backend.seller().openShop(me)
        signIn(me)
        // DraftManager is called statically, so its content outlives a test; without this, one
        // test's SKUs or prices would feed the next.
        DraftManager.clear()
        // Camera and storage are granted up front for the picture steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * The add tile is the grid's last row, so it sits at itemCount - 1 whatever number of pictures
     * is shown.
     */
    private fun RecyclerView.tapAddPicture() = rowAt(adapter!!.itemCount - 1).findViewById<View>(R.id.add_img_icon).performClick()

    /**
     * Each child of a value layout is one value row; the cast fails if the layout holds anything
     * else.
     */
    private fun LinearLayout.value(i: Int) = getChildAt(i) as ShopSubSkuItemView

    /** With SKU, prices and detail in the draft, the home form adds the rest and submits for review. */
    @Test
    fun publishProduct() {
        // With SKU map, prices and detail already in the draft, the home form treats those steps
        // as done, so only the name, picture, category and shipping are entered here.
        DraftManager.saveSkuMap(mapOf("颜色" to listOf("红", "蓝")))
        DraftManager.setSkuPrices(listOf(SkuPrice("红", "10", "99.5", "0.5"), SkuPrice("蓝", "10", "109", "0.5")))
        DraftManager.setImgUrls(listOf("http://127.0.0.1/d.png"))
        DraftManager.setDescription("纯棉面料")
        val home = Robolectric.buildActivity(PublishProdHomeActivity::class.java).setup().get()
        settle()
        assertEquals(View.VISIBLE, home.view<View>(R.id.publish_prod_tv_detail_set).visibility)
        home.view<RecyclerView>(R.id.photo_gallery_list).tapAddPicture()
        home.answerPick()
        // The upload is asynchronous; the wait ends once the draft holds one image.
        waitUntil { DraftManager.getImages()?.size == 1 }
        home.view<EditText>(R.id.publish_prod_desc_edit_content).setText("新款连衣裙")
        home.view<View>(R.id.publish_prod_ll_classify).performClick()
        // Each of the three wheels takes its first entry; the backend records the third level as
        // catId3 111.
        pick(0, 0, 0)
        assertEquals("全部类目  女装  连衣裙", home.view<TextView>(R.id.publish_prod_tv_classify_name).text.toString())
        home.view<View>(R.id.publish_prod_ll_transport).performClick()
        clickInDialog("包邮")
        home.view<View>(R.id.publish_prod_tv_submit).performClick()
        waitUntil { home.isFinishing }
        val item = backend.seller().items.values.single()
        // Two SKUs come from the two values. showPrice 9950 is 99.5, the lower of the two prices,
        // in hundredths. Status is 0 after a submission for review.
        assertEquals(listOf("新款连衣裙", 111L, 0, SellerRoutes.FREE_SHIPPING, 2, 9950L),
                listOf(item.name, item.catId3, item.status, item.freightTemplateId, item.skus.size, item.showPrice))
        assertEquals(PublishProdResultActivity::class.java.name, home.started()!!.component!!.className)

        // On sale, it is a catalogue product: from the shop home its page opens and it goes to the cart.
        val shop = Robolectric.buildActivity(ShopHomeActivity::class.java, Intent().putExtra(IntentKeys.shopIdKey, item.shopId)).setup().get()
        val list = shop.view<RecyclerView>(R.id.shop_home_list)
        // The shop list settles at two rows, with the product at position 1.
        waitUntil { list.adapter?.itemCount == 2 }
        list.rowAt(1).performClick()
        val page = Robolectric.buildActivity(ProductionActivity::class.java, shop.started()).setup().get()
        waitUntil { page.view<RecyclerView>(R.id.prod_recycler_view).rowAt(0).findViewById<TextView>(R.id.prod_tv_title).text.toString() == "新款连衣裙" }
        page.view<View>(R.id.prod_tv_add).performClick()
        // Adding opens a SKU dialog; confirming it unchanged puts one piece in the cart.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sku_tv_confirm).performClick()
        waitUntil { page.view<TextView>(R.id.prod_tv_cart_count).text.toString() == "1" }
    }

    /** Two spec groups, each with a name and a value, go to the draft in order. */
    @Test
    fun skuEditor() {
        val sku = Robolectric.buildActivity(PublishProdSkuActivity::class.java).setup().get()
        sku.view<EditText>(R.id.ed_sku_name1).setText("颜色")
        sku.view<LinearLayout>(R.id.ll_sku1_value).value(0).setText("红")
        sku.view<EditText>(R.id.ed_sku_name2).setText("尺码")
        sku.view<LinearLayout>(R.id.ll_sku2_value).value(0).setText("M")
        sku.view<View>(R.id.shop_publish_sku_tv_next).performClick()
        // The map keeps its order: the first group comes first, each with its single value.
        assertEquals(listOf("颜色" to listOf("红"), "尺码" to listOf("M")), DraftManager.getSkuMap()!!.toList())
        // Next saves the map and finishes the editor.
        assertTrue(sku.isFinishing)
    }

    /** The first value row's plus adds a row, an added row's minus removes it. */
    @Test
    fun skuValueRow() {
        val sku = Robolectric.buildActivity(PublishProdSkuActivity::class.java).setup().get()
        val values = sku.view<LinearLayout>(R.id.ll_sku1_value)
        // Only the first row's button adds rows, so tapping it twice gives three rows.
        values.getChildAt(0).findViewById<View>(R.id.iv_operate).performClick()
        values.getChildAt(0).findViewById<View>(R.id.iv_operate).performClick()
        assertEquals(3, values.childCount)
        // Row 1 is an added row, so its button removes it and leaves two.
        values.getChildAt(1).findViewById<View>(R.id.iv_operate).performClick()
        assertEquals(2, values.childCount)
    }

    /** One row per SKU value, filled by the batch dialog. */
    @Test
    fun skuPrices() {
        DraftManager.saveSkuMap(mapOf("颜色" to listOf("红", "蓝")))
        val price = Robolectric.buildActivity(PublishProdPriceActivity::class.java).setup().get()
        // Rows appear once the draft's map is read, one per value: two here.
        waitUntil { price.skuAdapter!!.itemCount == 2 }
        // The right navigation button opens the batch dialog, whose values go to every row.
        price.view<View>(R.id.navigation_tv_right).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.batch_ed_storage).setText("10")
        dialog.findViewById<EditText>(R.id.batch_ed_price).setText("99.5")
        dialog.findViewById<EditText>(R.id.batch_ed_weight).setText("0.5")
        dialog.findViewById<View>(R.id.batch_tv_confirm).performClick()
        price.view<View>(R.id.shop_publish_price_tv_next).performClick()
        // Each row's value, storage and price are saved in map order, and only when next is
        // tapped.
        assertEquals(listOf("红:10:99.5", "蓝:10:99.5"), DraftManager.getSkuPrices()!!.map { "${it.skuValue}:${it.storageNum}:${it.price}" })
    }

    /** An uploaded picture and the description go to the draft. */
    @Test
    fun productDetail() {
        val detail = Robolectric.buildActivity(PublishProdDetailActivity::class.java).setup().get()
        detail.view<RecyclerView>(R.id.photo_gallery_list).tapAddPicture()
        detail.answerPick()
        // Next stays disabled until the picture upload finishes.
        waitUntil { detail.view<View>(R.id.shop_publish_detail_tv_next).isEnabled }
        detail.view<EditText>(R.id.publish_prod_desc_edit_content).setText("纯棉面料")
        detail.view<View>(R.id.shop_publish_detail_tv_next).performClick()
        assertEquals("纯棉面料", DraftManager.getDescription())
        // The saved url is the backend's upload path, not the local file.
        assertTrue(DraftManager.getImgUrls()!!.single().contains("/files/"))
    }

    /** Pictures join the grid before its add tile; deleting one removes it from the grid and its urls. */
    @Test
    fun photoGallery() {
        val detail = Robolectric.buildActivity(PublishProdDetailActivity::class.java).setup().get()
        val grid = detail.view<RecyclerView>(R.id.photo_gallery_list)
        repeat(2) { n ->
            grid.tapAddPicture()
            detail.answerPick()
            // The grid holds every picture plus the add tile: two rows after the first picture,
            // three after the second.
            waitUntil { grid.adapter!!.itemCount == n + 2 }
        }
        // Deleting the first picture leaves one picture and the tile, and drops imgUrls to one
        // entry.
        grid.rowAt(0).findViewById<View>(R.id.delete_img_icon).performClick()
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals(1, detail.view<ShopPhotoGalleryView>(R.id.shop_photo_galley_view).imgUrls.size)
        assertEquals(View.VISIBLE, grid.rowAt(1).findViewById<View>(R.id.add_img_icon).visibility)
    }

    /** The result screen leads to the seller's products. */
    @Test
    fun publishResult() {
        val result = Robolectric.buildActivity(PublishProdResultActivity::class.java).setup().get()
        result.view<View>(R.id.publish_tv_view).performClick()
        assertEquals(SellerProdsManagerActivity::class.java.name, result.started()!!.component!!.className)
        // The result screen finishes as it opens the manager.
        assertTrue(result.isFinishing)
    }

    @Test
    fun editingAProductSavesADraft() {
        val shop = backend.seller().shopOf(me.userId)!!
        // An existing product with status 0 and one SKU is put straight into the backend, so the
        // form can load it by id.
        val item = SellerRoutes.Item(backend.newId(), shop.shopId).apply {
            catId2 = 120; catId3 = 121; name = "坚果礼盒"; picUrls = listOf("http://127.0.0.1/p.png")
            contextPics = listOf("http://127.0.0.1/d.png"); skuGroup = "{\"规格\":[\"500g\"]}"; status = 0
            freightTemplateId = SellerRoutes.FREE_SHIPPING
            skus = listOf(SellerRoutes.Sku(backend.newId(), "500g", 59f, 20, 0.5f))
        }
        backend.seller().items[item.itemId] = item
        val home = Robolectric.buildActivity(PublishProdHomeActivity::class.java,
                Intent().putExtra(IntentKeys.RouterKeys.itemIdKey(), item.itemId)).setup().get()
        // Loading is asynchronous; the name arriving in the field marks it done.
        waitUntil { home.view<EditText>(R.id.publish_prod_desc_edit_content).text.toString() == "坚果礼盒" }
        // Opening a product for editing also refills the draft from its SKUs: value 500g, storage
        // 20.
        assertEquals(listOf("500g:20"), DraftManager.getSkuPrices()!!.map { "${it.skuValue}:${it.storageNum}" })
        home.view<EditText>(R.id.publish_prod_desc_edit_content).setText("坚果礼盒（大）")
        home.view<View>(R.id.publish_prod_tv_store).performClick()
        waitUntil { item.name == "坚果礼盒（大）" }
        // Store writes the edit back onto the same item and leaves its status at 1.
        assertEquals(1, item.status)
    }

    @Test
    fun repeatedSkuValuesAreRefused() {
        val sku = Robolectric.buildActivity(PublishProdSkuActivity::class.java).setup().get()
        sku.view<EditText>(R.id.ed_sku_name1).setText("尺码")
        val values = sku.view<LinearLayout>(R.id.ll_sku1_value)
        values.value(0).setText("M")
        values.getChildAt(0).findViewById<View>(R.id.iv_operate).performClick()
        values.value(1).setText("M")
        sku.view<View>(R.id.shop_publish_sku_tv_next).performClick()
        // Two rows that both hold M are refused with a toast.
        assertEquals("规格值不能重复", ShadowToast.getTextOfLatestToast())
        // Null shows nothing was saved, since the draft was cleared before the test.
        assertEquals(null, DraftManager.getSkuMap())
    }
}
