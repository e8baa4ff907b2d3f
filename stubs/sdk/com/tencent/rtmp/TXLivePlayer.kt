// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePlayer (LiteAVSDK_Professional; its native
// libraries can't load here): plays a live stream in a TXCloudVideoView. Here playing follows the
// streams pushed in this process (see StreamServer) and reports LiteAV's events: 2004 when the
// stream plays (at once if it is live, or as soon as it starts), -2301 when it is not live or is
// lost, 2006 when its pusher stops.
package com.tencent.rtmp

import android.content.Context
import android.os.Bundle
import com.tencent.rtmp.ui.TXCloudVideoView

class TXLivePlayer(context: Context) {

    companion object {
        const val PLAY_TYPE_LIVE_RTMP = 0
        const val PLAY_TYPE_LIVE_FLV = 1
        const val PLAY_TYPE_VOD_HLS = 3
    }

    private var view: TXCloudVideoView? = null
    private var listener: ITXLivePlayListener? = null
    private var stream: String? = null
    private var started = false
    private var paused = false

    fun setPlayerView(view: TXCloudVideoView?) {
        this.view = view
    }

    fun setPlayListener(listener: ITXLivePlayListener?) {
        this.listener = listener
    }

    fun startPlay(url: String?, type: Int): Int {
        val name = StreamServer.streamName(url) ?: return -1
        stream = name
        started = false
        paused = false
        StreamServer.attach(this)
        if (StreamServer.isLive(name)) {
            streamStarted()
        } else {
            event(-2301)
        }
        return 0
    }

    fun stopPlay(clearLastFrame: Boolean): Int {
        StreamServer.detach(this)
        stream = null
        started = false
        return 0
    }

    fun isPlaying() = started && !paused

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    internal fun waitingFor(name: String) = stream == name && !started

    internal fun playing(name: String) = stream == name && started

    internal fun streamStarted() {
        started = true
        event(2004)
    }

    internal fun streamStopped() {
        started = false
        event(2006)
    }

    private fun event(code: Int) {
        StreamServer.main.post { listener?.onPlayEvent(code, Bundle()) }
    }
}
