/*
 * Holds home categories, where each one pairs its category record with a nullable, mutable list of
 * products.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.ProductionInfo

class HomeCategoryResp(
    val list : MutableList<HomeCategoryList>?
) {
    class HomeCategoryList (
        val category: HomeCategory,
        val itemList: MutableList<ProductionInfo>?
    )

    /**
     * itemIds is a single String rather than a list, and the record keeps both catId and id.
     */
    class HomeCategory (
        val catId: Long,
        val cateName: String,
        val code: String,
        val createTime: Long,
        val editTime: Long,
        val id: Long,
        val itemIds: String,
        val picUrl: String,
        val title: String
    )
}
