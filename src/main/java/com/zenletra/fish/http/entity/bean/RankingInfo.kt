package com.zenletra.fish.http.entity.bean

/**
 * 功能:排行类
 */
class RankingInfo(
    val id: Long,
    val mid: Long,
    val nickName: String?,
    val avatar: String?,
    val ranking: Int,
    val showType: Int,
    val showTitle: String,
    val price: Long,
    val num: Int
)
