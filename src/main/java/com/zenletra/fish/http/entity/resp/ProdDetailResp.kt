/*
 * Response holder carrying one nullable ProductionDetailInfo as detail.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.ProductionDetailInfo

class ProdDetailResp(
        val detail: ProductionDetailInfo?
)
