/*
 * Nests plain data holders for item and freight-template requests. ModifyItem repeats UploadItem's
 * fields and adds itemId. EditFreightTemplate likewise repeats AddFreightTemplate's fields and
 * adds freightTemplateId. Items carry SkuData lists, and templates carry SpecifyAreaFreght lists.
 */
package com.zenletra.fish.http.entity.req

class ItemReq {

    class ModifyItem(
        var catId2: Long,
        var catId3: Long,
        var contextPics: MutableList<String>?,
        var description: String?,
        var name: String?,
        var picUrls: MutableList<String>?,
        var skuData: MutableList<SkuData>?,
        var skuGroup: String?,
        var status: Int,
        var freightTemplateId: Long,
        var itemId: Long
    )

    class UploadItem(
        var catId2: Long,
        var catId3: Long,
        var contextPics: MutableList<String>?,
        var description: String?,
        var name: String?,
        var picUrls: MutableList<String>?,
        var skuData: MutableList<SkuData>?,
        var skuGroup: String?,
        var status: Int,
        var freightTemplateId: Long
    )

    /**
     * Each SkuData gives one sku's Float price, value string, Int stock count and Float weight.
     */
    class SkuData(var skuPrice: Float, var skuValue: String, var storageNum: Int, var weight: Float)


    class EditFreightTemplate(
        var fixFreight: Long,
        var shopId: Long,
        var freightTemplateId: Long,
        var specifyAreaFreghtList: MutableList<SpecifyAreaFreght>?,
        var templateName: String,
        var type: Int
    )

    class AddFreightTemplate(
        var fixFreight: Long,
        var shopId: Long,
        var specifyAreaFreghtList: MutableList<SpecifyAreaFreght>?,
        var templateName: String,
        var type: Int
    )

    /**
     * Address ids here are strings, while the other ids in these classes are Long; the list may be
     * null.
     */
    class SpecifyAreaFreght(var addressIdList: MutableList<String>?, var extraFreight: Long)
}
