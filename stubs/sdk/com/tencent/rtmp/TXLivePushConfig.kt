// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePushConfig (native libraries can't load
// here): a pusher's settings. The app uses the defaults only.
package com.tencent.rtmp

class TXLivePushConfig
