// Stand-in for Tencent IM's com.tencent.imsdk.v2.V2TIMMessage (native library can't load here):
// one group message with custom data.
package com.tencent.imsdk.v2

class V2TIMMessage(val msgID: String, val groupID: String, val sender: String, val customData: ByteArray)
