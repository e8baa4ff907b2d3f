/*
 * Carries one chat message's type, value, operator details and content; executedUserId is 0 when
 * the caller leaves it out.
 */
package com.zenletra.fish.http.entity.bean

class WGImMsgData(
    var msgType: Int,
    var value: Long,
    var operatorName: String?,
    var operatorAdverImg: String?,
    var chatContent: String,
    val userType: Int,
    var executedUserId: Long = 0
)
