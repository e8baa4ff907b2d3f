// Stand-in for Tencent IM's com.tencent.imsdk.v2.V2TIMSimpleMsgListener (native library can't load
// here): receives the group messages of the groups the logged-in user has joined.
package com.tencent.imsdk.v2

abstract class V2TIMSimpleMsgListener {
    open fun onRecvGroupCustomMessage(msgID: String, groupID: String, sender: V2TIMGroupMemberInfo, customData: ByteArray) {}
}

class V2TIMGroupMemberInfo(val userID: String)
