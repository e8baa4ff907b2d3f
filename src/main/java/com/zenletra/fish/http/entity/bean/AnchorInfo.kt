/*
 * Holds an anchor's profile, attention count and live status; the shop URL and shopId are
 * read-only, while the other fields can be changed.
 */
package com.zenletra.fish.http.entity.bean

class AnchorInfo(
    var anchorId: Long,
    var anchorName: String,
    var anchorImgUrl: String,
    var attentionCount: Long,
    var hasAttention: Boolean,
    var liveStatus: Int,
    var livingLiveId: Long,
    val anchorShopUrl: String,
    val shopId: Long
)
