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
) {
    /**
     * The form RankingFragment builds a row from a member: the member's ids, name and avatar, its
     * place in the list, the member kind as showType and a price.
     */
    constructor(groupMemberId: Long, userId: Long, nickName: String?, avatar: String?, ranking: Int,
                isMember: Int, providerName: String, memberId: Long, price: Long) :
            this(groupMemberId, memberId, nickName, avatar, ranking, isMember, providerName, price, 0)
}
