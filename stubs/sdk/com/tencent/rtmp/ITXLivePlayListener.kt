// Stand-in for Tencent LiteAV's com.tencent.rtmp.ITXLivePlayListener (native libraries can't load
// here): the events a TXLivePlayer reports (codes as in TXLiveConstants, e.g. 2004 play begin,
// 2006 play end, -2301 disconnected).
package com.tencent.rtmp

import android.os.Bundle

interface ITXLivePlayListener {
    fun onPlayEvent(event: Int, param: Bundle?)

    fun onNetStatus(status: Bundle?)
}
