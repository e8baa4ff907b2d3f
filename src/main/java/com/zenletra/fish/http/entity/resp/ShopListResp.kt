/*
 * Holds a nullable list of ShopProdInfo, each wrapping a ProductionInfo with memberId and
 * orderNum.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.ProductionInfo

class ShopListResp(
        val list: List<ShopProdInfo>?
) {
    class ShopProdInfo(
            val item: ProductionInfo,
            val memberId: Long,
            val orderNum: Int
    )
}
