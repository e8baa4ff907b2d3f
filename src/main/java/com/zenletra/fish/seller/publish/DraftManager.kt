package com.zenletra.fish.seller.publish

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenletra.fish.http.entity.bean.ProductionDetailInfo
import com.zenletra.fish.http.entity.bean.SkuPrice
import com.zenletra.fish.http.entity.req.ItemReq

/**
 * The product being published, held for the process while the home, SKU, price and detail screens
 * each fill their part. buildRequest turns it into the upload (new item) or modify (itemId) body.
 */
object DraftManager {

    @get:JvmName("instanceValue")
    val instance: DraftManager get() = this

    fun getInstance() = this

    private val gson = Gson()

    // Home screen: main pictures, title, category, transport (1 = free shipping, else a template id).
    private var images: List<String>? = null
    private var desc: String? = null
    private var secondCategoryId = 0L
    private var thirdCategoryId = 0L
    private var categoryName: String? = null
    private var transport = 0L

    // SKU and price screens. The map keeps the order the groups were entered in.
    private var skuMap: LinkedHashMap<String, List<String>>? = null
    private var skuPrices: List<SkuPrice>? = null

    // Detail screen: detail pictures and description.
    private var imgUrls: List<String>? = null
    private var description: String? = null

    fun setImages(list: List<String>?) { images = list?.toList() }
    fun getImages() = images

    fun setDesc(value: String?) { desc = value }
    fun getDesc() = desc

    fun setSecondCategoryId(id: Long) { secondCategoryId = id }
    fun setThirdCategoryId(id: Long) { thirdCategoryId = id }
    fun setCategoryName(name: String?) { categoryName = name }
    fun getCategoryName() = categoryName

    fun setTransport(value: Long) { transport = value }
    fun getTransport() = transport

    fun saveSkuMap(map: Map<String, List<String>>) { skuMap = LinkedHashMap(map) }
    fun getSkuMap(): Map<String, List<String>>? = skuMap

    fun setSkuPrices(list: List<SkuPrice>?) { skuPrices = list?.toList() }
    fun getSkuPrices() = skuPrices

    fun setImgUrls(list: List<String>?) { imgUrls = list?.toList() }
    fun getImgUrls() = imgUrls

    fun setDescription(value: String?) { description = value }
    fun getDescription() = description

    fun isSkuSet() = !skuMap.isNullOrEmpty()
    fun isPriceSet() = !skuPrices.isNullOrEmpty()
    fun isDetailSet() = !imgUrls.isNullOrEmpty()

    /** Every part is filled: pictures, title, category, SKU, prices, transport and detail. */
    fun canSubmit(): Boolean {
        return !images.isNullOrEmpty() && !desc.isNullOrEmpty() && thirdCategoryId != 0L &&
                isSkuSet() && isPriceSet() && transport != 0L && isDetailSet()
    }

    fun clear() {
        images = null
        desc = null
        secondCategoryId = 0L
        thirdCategoryId = 0L
        categoryName = null
        transport = 0L
        skuMap = null
        skuPrices = null
        imgUrls = null
        description = null
    }

    /**
     * Fills the draft from an item being edited. Prices come in cents and are shown in yuan.
     */
    fun loadDetail(info: ProductionDetailInfo) {
        clear()
        val item = info.item
        images = item.picUrls
        desc = item.name
        secondCategoryId = item.catId2
        thirdCategoryId = item.catId
        transport = if (item.freeFreight) 1L else item.freightTemplateId.toLong()
        info.skuGroupDO?.skuContent?.let {
            skuMap = gson.fromJson(it, object : TypeToken<LinkedHashMap<String, List<String>>>() {}.type)
        }
        skuPrices = info.skuList.map {
            SkuPrice(it.skuValue, it.storageNum.toString(), (it.memberPrice / 100f).toString(), it.weight.toString())
        }
        imgUrls = info.detail?.contextPics
        description = item.description
    }

    /**
     * status 1 saves a draft, 0 submits for review. itemId 0 builds a new upload, any other value
     * a modification of that item.
     */
    fun buildRequest(status: Int, itemId: Long): Any {
        val skuGroup = skuMap?.let { gson.toJson(it) }
        val skuData = skuPrices?.map {
            ItemReq.SkuData(it.price.toFloatOrNull() ?: 0f, it.skuValue, it.storageNum.toIntOrNull() ?: 0,
                    it.weight.toFloatOrNull() ?: 0f)
        }?.toMutableList()
        return if (itemId == 0L) {
            ItemReq.UploadItem(secondCategoryId, thirdCategoryId, imgUrls?.toMutableList(), description, desc,
                    images?.toMutableList(), skuData, skuGroup, status, transport)
        } else {
            ItemReq.ModifyItem(secondCategoryId, thirdCategoryId, imgUrls?.toMutableList(), description, desc,
                    images?.toMutableList(), skuData, skuGroup, status, transport, itemId)
        }
    }
}
