/*
 * Wraps a non-null commentCount and one nullable comment, nested under commentVO.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.CommentInfo

class CommentRecentResp(
    val commentVO: CommentRecent
) {
    class CommentRecent(
        val commentCount: Int,
        val itemComment: CommentInfo?
    )
}
