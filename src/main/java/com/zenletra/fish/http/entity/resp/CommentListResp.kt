/*
 * Pairs a list of comments with paging data, where pageInfo is non-null but list may be null.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.CommentInfo

class CommentListResp(
    val pageInfo: PageInfo,
    val list: List<CommentInfo>?
) {
    class PageInfo(
        val itemsPerPage: Int,
        val page: Int,
        val pages: Int,
        val total: Int
    )
}
