// Stand-in for Tencent LiteAV's com.tencent.rtmp.ITXLivePushListener (native libraries can't load
// here): the events a TXLivePusher reports (codes as in TXLiveConstants, e.g. 1002 push begin,
// -1313 invalid address, 3004 server disconnect).
package com.tencent.rtmp

import android.os.Bundle

interface ITXLivePushListener {
    fun onPushEvent(event: Int, param: Bundle?)

    fun onNetStatus(status: Bundle?)
}
