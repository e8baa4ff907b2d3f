package com.zenletra.fish.http.entity.bean

/**
 * The signed-in member, as the member endpoints return it and AccountManager stores it. A blank
 * AccountInfo() is the logged-out state.
 */
class AccountInfo(
        var userId: Long = 0L,
        var token: String? = null,
        var isLogin: Boolean = false,
        var nickName: String? = null,
        var avatar: String? = null,
        var mobile: String? = null,
        var weiXin: String? = null,
        var inviteCode: String? = null,
        var inviter: AccountInfo? = null,
        var level: Int? = null,
        var createTime: Long? = null,
        var memberDate: Long? = null,
        var shopId: Long? = null
)
