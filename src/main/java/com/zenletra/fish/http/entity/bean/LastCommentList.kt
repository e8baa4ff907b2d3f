/*
 * Wraps recent chat messages; the list itself may be null.
 */
package com.zenletra.fish.http.entity.bean

data class LastCommentList(
        // 最新IM消息
        var lastCommentList: List<LastComment>?
)
