/*
 * Wraps an ExoPlayer instance in a FrameLayout that also shows the video surface, cover images,
 * loading indicator, error panel, subtitles and a playback controller. Each constructor builds the
 * player and registers one InnerListener for video size, playback state and subtitle cues.
 * setVideoInfo prepares a media source, and startPlayer or resumePlayer begins playback and fades
 * out the covers. InnerListener turns player events into view changes and into calls to the
 * listener lists filled by addPlayerCallback. setVideoInfo must come before setLooping,
 * setActivity ties pause and destroy to the activity lifecycle, and release must come last because
 * it frees the player.
 */
package com.zenletra.fish.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.zenletra.fish.AppLogger
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.DimenUtil
import com.zenletra.fish.FileProviderHelper
import com.zenletra.fish.R
import com.zenletra.fish.app.AppHolder
import com.zenletra.fish.app.BaseActivity
import kotlinx.android.synthetic.main.layout_exo_player.view.*

class WGExoPlayer : FrameLayout, LifecycleObserver, VideoPlayer {

    private val TAG = "WGExoPlayer"

    // Built once by createPlayer in each constructor; every playback call below goes through it,
    // and it cannot be used again after release().
    private lateinit var wgPlayer: SimpleExoPlayer
    // Holds the plain, non-looping source from the last preparePlayer call; setLooping wraps it
    // but never replaces it, so turning looping off can return to it.
    private var source: MediaSource? = null

    private var isLooping = false
    private var isMute = false
    // Requested playback state rather than the player's actual state: set true by startPlayer,
    // resumePlayer and seekTo, and false by pause, stop, end of media and errors.
    private var isPlaying = false
    // Set when the player reaches STATE_ENDED and cleared on BUFFERING or READY; it keeps
    // completion listeners from firing twice for the same end.
    private var isEnd = false
    private var isBuffering = false
    private var timeout = 0
    private var videoWidth = 0
    private var videoHeight = 0
    // Updated from onSizeChanged with the view's current size in pixels.
    private var viewWidth = 0
    private var viewHeight = 0 // 播放器大小

    private var activity: BaseActivity? = null
    private var ivCover: ImageView? = null


    // Message ids come from a shared counter, so they cannot clash with ids used by other handlers
    // that draw from it.
    internal val MSG_LOADING = BaseActivity.MessageIds.nextMessageId()
    internal val MSG_HIDE_COVER = BaseActivity.MessageIds.nextMessageId()
    private val statusListener: ArrayList<PlayerListeners.PlayerControlListener> = ArrayList()
    private val completionListener: ArrayList<PlayerListeners.CompletionListener> = ArrayList()
    private val seekListener: ArrayList<PlayerListeners.SeekListener> = ArrayList()
    private val orientationListener: ArrayList<PlayerListeners.OrientationListener> = ArrayList()
    private val errorClickListener: ArrayList<PlayerListeners.ErrorClickListener> = ArrayList()
    private var videoSizeListener: VideoListener? = null

    private var video: VideoInfo? = null
    private var type: Int = VideoPlayer.PlayerType.normal()
    private var orientation = 1

    // Created before the constructor bodies run, so handler already exists when the constructors
    // use the view.
    @SuppressLint("HandlerLeak")
    private val handler = PlayerHandler()

    private var root: View? = null
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0

    private var dp10: Int = 0
    private var colorWhite: Int = 0
    private var colorSubtitleBg: Int = 0

    private fun checkTimeout() {
        if (isBuffering) {
            timeout++
            if (timeout >= VideoPlayer.PlayerType.bufferTimeoutCount()) {
                isBuffering = false
                timeout = 0
                statusListener.forEach {
                    it?.onStatusChanged(this@WGExoPlayer, PlayerListeners.PlayerStatus.timeout())
                }
            }
        }
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            player_loading.visibility = View.VISIBLE
        } else {
            player_loading.visibility = View.INVISIBLE
        }
    }

    @SuppressLint("HandlerLeak")
    private inner class PlayerHandler : Handler() {

        /**
         * MSG_LOADING shows the loading indicator, MSG_HIDE_COVER runs the cover fade, and any
         * other id is ignored.
         */
        override fun handleMessage(msg: Message) {
            when {
                msg.what == MSG_LOADING -> player_loading.visibility = View.VISIBLE
                msg.what == MSG_HIDE_COVER -> hideCoverAnim()
                else -> {
                }
            }
        }
    }

    // All three constructors run the same steps. They inflate the layout into this view, set FIT
    // resize mode, read the screen size, create the player and then attach the surface, the
    // listeners and the controller. innerListener is declared further down, but Kotlin runs
    // property initializers before a secondary constructor body, so it is already set when it is
    // registered here.
    constructor(context: Context) : super(context) {
        root = LayoutInflater.from(context).inflate(R.layout.layout_exo_player, this)

        player_fl_ratio.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        screenHeight = FileProviderHelper.getScreenHeight(context)
        screenWidth = FileProviderHelper.getScreenWidth(context)

        dp10 = DimenUtil.dpToPx(10, context)
        colorWhite = ColorResolver.getColor(this, R.color.wg_color_white)
        colorSubtitleBg = Color.parseColor("#4F000000")

        createPlayer()
        wgPlayer.setVideoSurfaceView(player_surface)
        wgPlayer.addVideoListener(innerListener)
        wgPlayer.addListener(innerListener)
        wgPlayer.addTextOutput(innerListener)
        player_controller.setPlayer(this)
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        root = LayoutInflater.from(context).inflate(R.layout.layout_exo_player, this)

        player_fl_ratio.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        screenHeight = FileProviderHelper.getScreenHeight(context)
        screenWidth = FileProviderHelper.getScreenWidth(context)

        dp10 = DimenUtil.dpToPx(10, context)
        colorWhite = ColorResolver.getColor(this, R.color.wg_color_white)
        colorSubtitleBg = Color.parseColor("#4F000000")

        createPlayer()
        wgPlayer.setVideoSurfaceView(player_surface)
        wgPlayer.addVideoListener(innerListener)
        wgPlayer.addListener(innerListener)
        wgPlayer.addTextOutput(innerListener)
        player_controller.setPlayer(this)

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        root = LayoutInflater.from(context).inflate(R.layout.layout_exo_player, this)

        player_fl_ratio.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        screenHeight = FileProviderHelper.getScreenHeight(context)
        screenWidth = FileProviderHelper.getScreenWidth(context)

        dp10 = DimenUtil.dpToPx(10, context)
        colorWhite = ColorResolver.getColor(this, R.color.wg_color_white)
        colorSubtitleBg = Color.parseColor("#4F000000")

        createPlayer()
        wgPlayer.setVideoSurfaceView(player_surface)
        wgPlayer.addVideoListener(innerListener)
        wgPlayer.addListener(innerListener)
        wgPlayer.addTextOutput(innerListener)
        player_controller.setPlayer(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
    }

    // Only pauses when playback was requested. This class has no resume handler, so playback stays
    // paused until startPlayer or resumePlayer is called.
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause(owner: LifecycleOwner) {
        if (isPlaying) {
            pausePlayer()
        }
    }

    // Stops before releasing, so the screen-on flag and isPlaying are reset before the player is
    // freed.
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy(owner: LifecycleOwner) {
        stopPlayer()
        release()
    }

    // Adaptive track selection lets the player switch between stream variants. playWhenReady
    // starts false, so preparing a source loads it but does not play it.
    private fun createPlayer() {
        val trackSelector = DefaultTrackSelector(AdaptiveTrackSelection.Factory()) // 轨道选择工厂
        val loadControl = DefaultLoadControl()
        val player = SimpleExoPlayer.Builder(context, DefaultRenderersFactory(context)).setTrackSelector(trackSelector).setLoadControl(loadControl).build() // 创建realPlayer
        wgPlayer = player

        wgPlayer.playWhenReady = false
    }

    private fun preparePlayer(url: String, autoPlay: Boolean) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val defaultDataSourceFactory = DefaultDataSourceFactory(
                AppHolder.AppDataSourceFactory.createDataSourceFactory(), Util.getUserAgent(AppHolder.AppDataSourceFactory.createDataSourceFactory(), "zenletra"), bandwidthMeter)

        // The content type comes from the URI: a path ending in ".m3u8", for example, gives
        // TYPE_HLS and an HLS source, while an MP4 URL gets a progressive source.
        val uri = Uri.parse(url)
        source = if (Util.inferContentType(uri) == C.TYPE_HLS)
            HlsMediaSource.Factory(defaultDataSourceFactory).createMediaSource(uri)
        else
            ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(uri)

        // source is assigned just above, so the non-null assertion holds here.
        wgPlayer.prepare(source!!)
    }

    fun getController(): PlayerController {
        return player_controller as PlayerController
    }


    // Prepares the media at once without starting it; a later startPlayer call starts it. The
    // controller receives the same VideoInfo.
    fun setVideoInfo(videoInfo: VideoInfo) {
        this.video = videoInfo
        this.video?.let {
            preparePlayer(it.url, false)
            player_controller.setVideoInfo(it)
        }
    }

    fun getVideoInfo(): VideoInfo? {
        return video
    }


    // Every branch unmutes. Only the normal and fullScreen types pass the type on to the
    // controller, and other types leave the controller unchanged.
    fun setType(type: Int) {
        this.type = type

        if (this.type == VideoPlayer.PlayerType.normal()) {
            setMute(false)
            player_controller.setType(type)
        } else if (this.type == VideoPlayer.PlayerType.fullScreen()) {
            setMute(false)
            player_controller.setType(type)
        } else {
            setMute(false)
        }
    }

    fun setIvCover(ivCover: ImageView) {
        this.ivCover = ivCover
    }

    // Does nothing until setVideoInfo has created a source. Each call prepares the player again,
    // with the source wrapped in LoopingMediaSource to repeat or with the plain source to play
    // once.
    fun setLooping(isLooping: Boolean) {
        this.isLooping = isLooping
        if (source != null) {
            if (isLooping) {
                val loopingSource = LoopingMediaSource(source!!)
                wgPlayer.prepare(loopingSource)
            } else {
                wgPlayer.prepare(source!!)
            }
        }
    }

    // Passes on the most recent size reported by onVideoSizeChanged, which is 0x0 before the first
    // frame size is known.
    override fun changeOrientation() {
        orientationListener.forEach { it?.onOrientationChanged(this, videoWidth, videoHeight) }
    }

    // When type equals 20, the activity given to setActivity is finished, and nothing happens if
    // none was set. Any other type notifies the orientation listeners the same way
    // changeOrientation does.
    override fun back() {
        if (type == 20) {
            activity?.finish()
        } else {
            orientationListener.forEach { it?.onOrientationChanged(this, videoWidth, videoHeight) }
        }
    }

    // Mute is applied through player volume, 0 or 1, so the audio keeps decoding while silent.
    override fun setMute(mute: Boolean) {
        isMute = mute
        if (isMute) {
            wgPlayer.volume = 0f
        } else {
            wgPlayer.volume = 1f
        }
    }

    fun isMute(): Boolean {
        return isMute
    }

    override fun isPlaying(): Boolean {
        return isPlaying
    }

    override fun isEnd(): Boolean {
        return isEnd
    }

    /**
     *  隐藏封面动画
     */
    fun hideCoverAnim() {
        // Fades only a fully opaque cover, from alpha 1 to 0 over 600 ms. A call made during or
        // after a fade does nothing, because alpha is already below 1. The image is cleared when
        // the animation ends.
        ivCover?.let {
            if (it.alpha >= 1) {
                val obj = ObjectAnimator.ofFloat(it, View.ALPHA, 1F, 0F)
                obj.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        it.setImageResource(0)
                    }

                })
                obj.duration = 600L
                obj.start()
            }
        }

        // The layout's own cover gets the same one-time fade as the optional external cover above.
        val cover = player_iv_cover
        if (cover.alpha >= 1) {
            val obj = ObjectAnimator.ofFloat(cover, View.ALPHA, 1F, 0F)
            obj.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    cover.setImageResource(0)
                }

            })
            obj.duration = 600L
            obj.start()
        }
    }

    /**
     * 播放
     */
    override fun startPlayer() {
        // Clears the end and error panels so a replay or retry does not leave them showing, and
        // keeps the screen on while playing.
        isPlaying = true
        wgPlayer.playWhenReady = true
        keepScreenOn = true
        showEnd(false)
        showError(false)

        hideCoverAnim()
    }

    fun resumePlayer() {
        isPlaying = true
        wgPlayer.playWhenReady = true
        keepScreenOn = true
        showEnd(false)
        showError(false)
        hideCoverAnim()
    }

    // Leaves the loaded media and position in place, so startPlayer or resumePlayer continues from
    // where it stopped.
    override fun pausePlayer() {
        isPlaying = false
        wgPlayer.playWhenReady = false
        keepScreenOn = false

    }

    fun stopPlayer() {
        isPlaying = false
        wgPlayer.playWhenReady = false
        // stop() drops the loaded media, so playing again needs a new prepare, for example through
        // setVideoInfo or setLooping.
        wgPlayer.stop()
        keepScreenOn = false
    }

    // Always resumes after seeking, so a seek made while paused starts playback.
    override fun seekTo(seek: Long) {
        wgPlayer.seekTo(seek)
        resumePlayer()
    }

    fun showEnd(show: Boolean) {
        player_controller.showEnd(show)
    }

    fun showError(show: Boolean) {
        // Showing the error sets both covers to alpha 0. As a result, hideCoverAnim will not
        // animate them later and they stay hidden.
        if (show) {
            ivCover?.alpha = 0F
            player_iv_cover.alpha = 0F
            player_ll_error.visibility = View.VISIBLE
        } else {
            player_ll_error.visibility = View.GONE
        }
    }

    // Clears pending messages, all listener lists and the lifecycle registration before freeing
    // the controller and the player, so no callback reaches this view afterwards.
    fun release() {
        handler.removeMessages(MSG_LOADING)
        handler.removeMessages(MSG_HIDE_COVER)
        handler.removeCallbacksAndMessages(null)

        statusListener.clear()
        completionListener.clear()
        seekListener.clear()
        orientationListener.clear()
        errorClickListener.clear()
        videoSizeListener = null

        activity?.lifecycle?.removeObserver(this)
        activity = null

        player_controller.release()
        wgPlayer.release()
    }

    // Position, buffered position and duration come straight from the player in milliseconds.
    // ExoPlayer reports duration as C.TIME_UNSET while it is unknown.
    override fun getCurrentPosition(): Long {
        return wgPlayer.currentPosition
    }

    override fun getBufferedPosition(): Long {
        return wgPlayer.bufferedPosition
    }

    override fun getDuration(): Long {
        return wgPlayer.duration
    }


    // Each non-null argument is added to its own list and null ones are skipped. The lists allow
    // duplicates, so registering the same listener twice makes it fire twice.
    override fun addPlayerCallback(playerControl: PlayerListeners.PlayerControlListener?, completion: PlayerListeners.CompletionListener?, seek: PlayerListeners.SeekListener?, orientation: PlayerListeners.OrientationListener?, error: PlayerListeners.ErrorClickListener?) {
        if (playerControl != null) {
            statusListener.add(playerControl)
        }
        if (completion != null) {
            completionListener.add(completion)
        }
        if (seek != null) {
            seekListener.add(seek)
        }
        if (orientation != null) {
            orientationListener.add(orientation)
        }
        if (error != null) {
            errorClickListener.add(error)
        }
    }

    fun setProgressListener(progressListener: PlayerListeners.ProgressListener) {
        player_controller.setProgressListener(progressListener)
    }

    fun setVideoSizeListener(listener: VideoListener) {
        videoSizeListener = listener
    }

    // Registers this view as a lifecycle observer so that ON_PAUSE and ON_DESTROY reach onPause
    // and onDestroy; release removes the registration.
    fun setActivity(activity: BaseActivity) {
        this.activity = activity
        activity.lifecycle.addObserver(this)
        player_controller.setActivity(activity)
    }

    fun setDownloadListener(listener: View.OnClickListener) {
        player_controller.setDownloadListener(listener)
    }


    // One object receives subtitle cues, video size changes and playback events for this view.
    private val innerListener = InnerListener()

    private inner class InnerListener : TextOutput, VideoListener, Player.EventListener {
        // Cues go straight to the subtitle view in the layout.
        override fun onCues(cues: List<Cue>) {
            AppLogger.debug(TAG, "onCues")
            player_subtitle.onCues(cues)
        }

        // Stores the size for orientation callbacks and fits the frame to the displayed aspect
        // ratio. For example, 1920x1080 with pixel ratio 1.0 gives 1920/1080 ≈ 1.78, and a height
        // of 0 falls back to 1.
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            AppLogger.debug(TAG, "onVideoSizeChanged width:$width,height:$height,unappliedRotationDegrees:$unappliedRotationDegrees,pixelWidthHeightRatio:$pixelWidthHeightRatio")
            videoWidth = width
            videoHeight = height
            // 根据视频宽高进行缩放
            val ratio = if (height == 0) 1F else (width * pixelWidthHeightRatio) / height
            player_fl_ratio.setAspectRatio(ratio)
            videoSizeListener?.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio)
        }

        // The first drawn frame hides the loading indicator even if no READY state has been
        // handled yet.
        override fun onRenderedFirstFrame() {
            AppLogger.debug(TAG, "onRenderedFirstFrame")
            showLoading(false)
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            AppLogger.debug(TAG, "onRepeatModeChanged")
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            AppLogger.debug(TAG, "onShuffleModeEnabledChanged")
        }

        override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
            AppLogger.debug(TAG, "onTimelineChanged")
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, selections: TrackSelectionArray) {
            AppLogger.debug(TAG, "onTracksChanged")
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            AppLogger.debug(TAG, "onLoadingChanged:$isLoading")
        }

        // BUFFERING and READY both clear the end and error panels and differ only in the loading
        // indicator and the status sent to listeners. On ENDED, completion listeners are told only
        // on the first ENDED after a BUFFERING or READY, because isEnd blocks repeated ENDED
        // reports. IDLE and other states are ignored.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            AppLogger.debug(TAG, "onPlayerStateChanged playbackState:$playbackState")
            when (playbackState) {
                Player.STATE_BUFFERING -> { // 缓冲中
                    isBuffering = true
                    isEnd = false
                    showLoading(true)
                    player_controller.showEnd(false)
                    showError(false)
                    statusListener.forEach { it?.onStatusChanged(this@WGExoPlayer, PlayerListeners.PlayerStatus.buffering()) }
                }
                Player.STATE_READY -> { // 缓冲完成
                    isBuffering = false
                    isEnd = false
                    showLoading(false)
                    player_controller.showEnd(false)
                    showError(false)
                    statusListener.forEach { it?.onStatusChanged(this@WGExoPlayer, PlayerListeners.PlayerStatus.playing()) }
                }
                Player.STATE_ENDED -> { // 播放完毕
                    isPlaying = false
                    showLoading(false)
                    if (!isEnd) {
                        completionListener.forEach { it?.onCompletion(this@WGExoPlayer) }
                    }
                    isEnd = true
                }
                else -> {
                }
            }
        }

        // Marks playback as stopped and shows the error panel, which also hides the covers, before
        // status listeners receive the error status.
        override fun onPlayerError(error: ExoPlaybackException) {
            AppLogger.debug(TAG, "ExoPlaybackException:$error")
            isPlaying = false
            showError(true)
            statusListener.forEach { it?.onStatusChanged(this@WGExoPlayer, PlayerListeners.PlayerStatus.error()) }
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            AppLogger.debug(TAG, "onPlaybackParametersChanged")
        }

        override fun onSeekProcessed() {
            AppLogger.debug(TAG, "onSeekProcessed")
        }

        override fun onPositionDiscontinuity(reason: Int) {
            AppLogger.debug(TAG, "onPositionDiscontinuity")
        }
    }
}
