/*
 * One page of CollectBenefitItem rows, with page number, page size and total count.
 */
package com.zenletra.fish.http.entity.resp

class CollectBenefitResp(
    val itemsPerPage: Int,
    val page: Int, val total: Int,
    val list: List<CollectBenefitItem>?
)
