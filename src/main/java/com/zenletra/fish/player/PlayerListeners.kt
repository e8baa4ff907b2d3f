package com.zenletra.fish.player

/**
 * The callbacks a [VideoPlayer] reports to. Each listener kind is registered through
 * [VideoPlayer.addPlayerCallback]; a screen may implement several of them.
 */
interface PlayerListeners {

    /**
     * Playback status changes, with the codes of [PlayerStatus]. onStatusChanged is what the
     * player calls; screens override onPlayerStateChanged.
     */
    interface PlayerControlListener {
        fun onStatusChanged(player: VideoPlayer, status: Int) = onPlayerStateChanged(player, status)

        fun onPlayerStateChanged(player: VideoPlayer, state: Int) {}

        fun onPlayerProgressChanged(player: VideoPlayer, current: Int, duration: Int) {}
    }

    interface CompletionListener {
        fun onCompletion(player: VideoPlayer)
    }

    interface SeekListener

    /**
     * The player asks its screen to switch orientation, passing the video's size. The screens
     * override the step they need under one of its names; each name hands on to the next, and
     * onPlayerEvent is where the switch is done.
     */
    interface OrientationListener {
        fun onOrientationChanged(player: VideoPlayer, width: Int, height: Int) = onVideoLayoutChanged(player, width, height)

        fun onVideoLayoutChanged(player: VideoPlayer, width: Int, height: Int) = onPlayerSizeChanged(player, width, height)

        fun onPlayerSizeChanged(player: VideoPlayer, width: Int, height: Int) = onPlayerEvent(player, width, height)

        fun onPlayerEvent(player: VideoPlayer, what: Int, extra: Int) {}
    }

    interface ErrorClickListener

    interface ProgressListener {
        /**
         * Played part of the video, from 0 to 1.
         */
        fun onProgress(progress: Float)
    }

    interface ShowListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    object PlayerStatus {
        fun buffering() = 1
        fun playing() = 2
        fun error() = 3
        fun timeout() = 4
    }
}
