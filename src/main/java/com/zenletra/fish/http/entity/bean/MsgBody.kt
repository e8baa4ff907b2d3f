package com.zenletra.fish.http.entity.bean

/**
 * One message of the message centre. msgType is one of MsgType's type strings; createTime is in ms.
 */
class MsgBody(
        var msgType: String?,
        var title: String?
) {
    var id: Long = 0
    var content: String? = null
    var createTime: Long = 0
    var imgUrl: String? = null
    var readStatus: Int = 0
}
