/*
 * Wraps five Long counters in one nested value type held by a non-null live property.
 */
package com.zenletra.fish.http.entity.resp

class LiveEndResp(
    val live: LiveEndData
) {
    data class LiveEndData(
        val attentionIncrease: Long,
        val shareCount: Long,
        val likeCount: Long,
        val viewCount: Long,
        val liveTime: Long
    )
}
