/*
 * Holds one piece entry: timestamps, enable flag, group, jump target and picture URL, with pieceId
 * tagged by ace under "id".
 */
package com.zenletra.fish.http.entity

import com.zenletra.fish.ace

class PieceInfo(
    val createTime: Long,
    val editTime: Long,
    val enable: Boolean,
    val groupId: Long,
    @field:ace(a = "id")
    val pieceId: Long,
    val jumpId: Long,
    val jumpType: Int,
    val jumpUrl: String?,
    val picUrl: String
)
