package com.zenletra.fish

import android.content.Context
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.TXLivePlayer
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * The one live-stream player of the app, shared by the watch screen and the floating window: a
 * TXLivePlayer made on first use, the view it renders in and its listener. startPlay picks the
 * play type from the URL.
 */
class LivePlayer private constructor() {

    private var player: TXLivePlayer? = null
    private var listener: ITXLivePlayListener? = null
    private var view: TXCloudVideoView? = null

    fun initialize(context: Context) {
        if (player == null) {
            player = TXLivePlayer(context.applicationContext).also {
                it.setPlayerView(view)
                it.setPlayListener(listener)
            }
        }
    }

    fun attachContext(context: Context) = initialize(context)

    fun setPlayerView(view: TXCloudVideoView) {
        this.view = view
        player?.setPlayerView(view)
    }

    fun setVideoView(view: TXCloudVideoView) = setPlayerView(view)

    fun setPlayListener(listener: ITXLivePlayListener?) {
        this.listener = listener
        player?.setPlayListener(listener)
    }

    fun startPlay(url: String): Int {
        val type = when {
            url.startsWith("rtmp://") -> TXLivePlayer.PLAY_TYPE_LIVE_RTMP
            url.substringBefore('?').endsWith(".m3u8") -> TXLivePlayer.PLAY_TYPE_VOD_HLS
            else -> TXLivePlayer.PLAY_TYPE_LIVE_FLV
        }
        return player?.startPlay(url, type) ?: -1
    }

    fun stopPlay(clearLastFrame: Boolean) {
        player?.stopPlay(clearLastFrame)
    }

    fun isPlaying() = player?.isPlaying() ?: false

    fun resume() {
        player?.resume()
    }

    /**
     * Stops and forgets the player and its view and listener; the next initialize makes a new one.
     */
    fun release() {
        player?.stopPlay(true)
        player?.setPlayListener(null)
        player = null
        listener = null
        view = null
    }

    companion object {
        private val livePlayer = LivePlayer()

        fun instance() = livePlayer
        fun getInstance() = livePlayer
    }
}
