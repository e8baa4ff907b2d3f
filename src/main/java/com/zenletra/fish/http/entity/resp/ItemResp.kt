/*
 * Groups plain holders for categories, products, item counts, freight templates and transport
 * areas; every field is a var. Categories nest through childrenList, templates hold TemplateArea
 * rows, and TransArea holds Province entries.
 */
package com.zenletra.fish.http.entity.resp

class ItemResp {

    class CategoryList(var list: MutableList<Category>?)

    /**
     * Category forms a tree through childrenList; a null list means none was supplied, and code
     * walking it must check for null at every level.
     */
    class Category(var id: Long, var level: Int, var name: String, var childrenList: MutableList<Category>?) {
        /**
         * Yields just the name, so stringifying a Category never shows its id or level.
         */
        override fun toString(): String {
            // name may still be null when filled in by deserialization
            return name ?: ""
        }
    }

    class CategoryAll(var shopCategory: Category?)

    class ProdManagerList(var list: List<ProdItem>?, var itemCount: ItemCount?)

    class ItemCount(var shopItemCount: Int, var warehouseCount: Int)

    class ShopProdList(var list: List<ProdItem>?)

    class ProdItem(var itemId: Long, var name: String?, var picUrl: String?, var showPrice: Long,var storageNum:Int)

    class FreightTemplates(var list: MutableList<FreightTemplate>?)

    class FreightTemplateResp(var template: FreightTemplate?)

    class FreightTemplate(var fixFreight: Long, var freightTemplateId: Long, var shopId: Long, var templateAreaList: MutableList<TemplateArea>?, var templateName: String?, var type: Int)

    /**
     * addressIds and addressStrs are each a single String rather than lists, and freightTemplateId
     * is a String here but a Long in FreightTemplate.
     */
    class TemplateArea(var addressStrs: String?, var addressIds: String?, var chargeUnit: Int, var defaultCharge: Long, var defaultChargePrice: Long, var freightTemplateId: String?, var freightUpperLimit: Long, var nextCharge: Long, var nextChargePrice: Long, var quotationType: Int)

    class TransAreas(var list: MutableList<TransArea>?)

    class TransArea(var areaName: String, var provinceList: MutableList<Province>?)

    class Province(var provinceId: String, var provinceName: String)
}
