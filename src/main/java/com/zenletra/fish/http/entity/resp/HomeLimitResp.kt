/*
 * Holds time-limited buying slots, where each slot has a current flag, its products and a non-null
 * timing record.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.ProductionInfo

class HomeLimitResp(
    val list : MutableList<LimitInfo>?
){
    class LimitInfo (
            val current: Boolean,
            val itemList: MutableList<ProductionInfo>?,
            val timeLimitBuyDO: LimitTimeInfo
    )

    /**
     * limitBuyDate is a String while limitBuyTime is an Int, and the item ids arrive as one
     * String.
     */
    class LimitTimeInfo (
        val createTime: Long,
        val editTime: Long,
        val id: Long,
        val itemIds: String,
        val itemSkuDOListSize: Int,
        val limitBuyDate: String,
        val limitBuyTime: Int
    )
}
