/*
 * Holds one page of collection entries with its page number, page size and total count.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.ProdCollectionInfo

class CollectionListResp(
    val total: Int,
    val itemsPerPage: Int,
    val page: Int,
    val list: List<ProdCollectionInfo>?
)
