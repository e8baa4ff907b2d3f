/*
 * One page of ProductionInfo items, with the total count, the page size and the page number.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.ProductionInfo

class ProdListResp(
        val total: Int,
        val itemsPerPage: Int,
        val page: Int,
        val list: List<ProductionInfo>?
)
