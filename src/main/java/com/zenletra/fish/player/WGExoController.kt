/*
 * Overlay controls for a VideoPlayer that turn taps, one-finger drags, pinches, hardware keys and
 * button clicks into player, volume and window-brightness changes, and mirror the player's state
 * back into their views. setPlayer starts a 40 ms loop in MessageHandler that calls checkPosition
 * and updateProgress until release sets the release flag. Touch handling keeps per-gesture flags
 * and baselines that ACTION_UP and ACTION_CANCEL reset, so a horizontal drag seeks only when the
 * finger lifts. show and hide slide the header and footer in and out, and schedule automatic
 * hiding through MSG_HIDE.
 */
package com.zenletra.fish.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.provider.Settings
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.zenletra.fish.R
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.AppLogger
import com.zenletra.fish.DimenUtil
import com.zenletra.fish.ScreenUtil
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.app.AppHolder
import com.zenletra.fish.util.TimeFormatter
import com.zenletra.fish.widget.WGVerticalProgressBar

class WGExoController : FrameLayout, View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayerController {
    private val TAG = "WGPlayerController"
    /**
     * Each instance draws its ids from the shared BaseActivity counter, and MessageHandler
     * compares msg.what against these instance fields rather than against fixed constants.
     */
    internal val MSG_TIMER = BaseActivity.MessageIds.nextId()
    internal val MSG_HIDE = BaseActivity.MessageIds.nextId()
    internal val MSG_HIDE_VOLUME = BaseActivity.MessageIds.nextId()
    internal val MSG_HIDE_BRIGHTNESS = BaseActivity.MessageIds.nextId()
    private var activity: BaseActivity? = null
    private var wgPlayer: VideoPlayer? = null
    private var type = VideoPlayer.PlayerType.normal()
    /**
     * Target of a horizontal drag in player time. -1 means no seek is pending, and ACTION_UP seeks
     * only when the value is 0 or more.
     */
    private var toPosition = -1L
    private var enableTap = true
    private var enableSwipe = true
    private var showListener: PlayerListeners.ShowListener? = null
    private var progressListener: PlayerListeners.ProgressListener? = null
    private var videoInfo: VideoInfo? = null
    /**
     * Player position captured at the start of a horizontal drag. 0 means it has not been captured
     * yet.
     */
    private var position: Long = 0
    private var duration: Long = 0
    private var current: Long = 0
    private var buffered: Long = 0
    /**
     * Seek bar value picked by the user. -1 means the thumb was not moved during the current drag.
     */
    private var progress: Long = -1
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var isShow = false
    private var isMute = false
    /**
     * Gesture flags. isMove is set once a drag passes DP10, isMoveH and isMoveV lock the drag to
     * one axis, isScale marks a pinch, and isTrigger allows one orientation change per pinch. All
     * of them are cleared when the finger lifts.
     */
    private var isMove = false
    private var isDown = false
    private var isMoveH = false
    private var isMoveV = false
    /**
     * True while the user holds the seek bar thumb, which stops updateProgress from writing over
     * it.
     */
    private var isSeek = false
    private var isScale = false
    private var isTrigger = false
    /**
     * Decides which pinch direction changes orientation and whether the header is shown at all.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT
    private var downloadListener: View.OnClickListener? = null
    private var lastX: Float = 0.toFloat()
    private var lastY: Float = 0.toFloat()
    /**
     * Volume index at the start of a gesture. -1 forces onVolumeSlide to read the system value.
     */
    private var volume: Int = -1
    /**
     * Window brightness at the start of a gesture, on a 0 to 1 scale. A value of 0 or less forces
     * a fresh read.
     */
    private var brightness: Float = 0.toFloat()
    /**
     * Read by MessageHandler after each tick. Once it is true, the timer stops reposting.
     */
    internal var release = false
    /**
     * Created without a Looper argument, so it uses the Looper of the thread that constructs this
     * view.
     */
    @SuppressLint("HandlerLeak")
    private val handler = MessageHandler(this)
    private val root: View
    private val audioMgr: AudioManager
    private val maxVolume: Int
    private val screenHeight: Int
    private val screenWidth: Int
    /**
     * Ten dp in pixels, the distance a drag must exceed before it counts as a move.
     */
    private val DP10: Int
    private val colorWhite: Int
    private var detector: ScaleGestureDetector? = null

    /**
     * All three constructors run the same setup, so a change to one must be copied to the others.
     * The six buttons and the seek bar all report back to this view's onClick and seek bar
     * callbacks.
     */
    constructor(context: Context) : super(context) {
        root = LayoutInflater.from(context).inflate(R.layout.layout_player_controller, this)
        audioMgr = AppHolder.instance().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        screenHeight = ScreenUtil.getScreenHeight(context)
        screenWidth = ScreenUtil.getScreenWidth(context)
        DP10 = DimenUtil.dpToPx(10, context)
        colorWhite = ColorResolver.resolveColor(this, R.color.wg_color_white)
        findViewById<ImageView>(R.id.ctrl_iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_play).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_screen).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_download).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_mute).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_play_bottom).setOnClickListener(this)
        // Only the left padding becomes 6 dp; top, right and bottom keep their layout values.
        findViewById<SeekBar>(R.id.ctrl_seek_bar).setPadding(DimenUtil.dpToPx(6, context), findViewById<SeekBar>(R.id.ctrl_seek_bar).paddingTop, findViewById<SeekBar>(R.id.ctrl_seek_bar).paddingRight, findViewById<SeekBar>(R.id.ctrl_seek_bar).paddingBottom)
        findViewById<SeekBar>(R.id.ctrl_seek_bar).setOnSeekBarChangeListener(this)
        // In portrait, the orientation switches when the fingers spread past a 1.2 scale factor;
        // in landscape, it switches when they pinch below 0.8. Returning false keeps the detector
        // measuring from the span where the pinch began, so spreading from 200 px to 250 px gives
        // 1.25 and triggers. isTrigger stops a second switch within the same gesture.
        detector = ScaleGestureDetector(context, object : ScaleGestureDetector.OnScaleGestureListener {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                isScale = true
                if (!isTrigger) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (detector.scaleFactor > 1.2f) {
                            wgPlayer?.let {
                                isTrigger = true
                                it.changeOrientation()
                            }
                        }
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (detector.scaleFactor < 0.8f) {
                            wgPlayer?.let {
                                isTrigger = true
                                it.changeOrientation()
                            }
                        }
                    }
                }
                return false
            }

            // Returning true is what lets the detector go on to report onScale for this pinch.
            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {

            }
        })
    }

    /**
     * Used when the view is inflated from XML. It runs the same setup as the one-argument
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        root = LayoutInflater.from(context).inflate(R.layout.layout_player_controller, this)
        audioMgr = AppHolder.instance().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        screenHeight = ScreenUtil.getScreenHeight(context)
        screenWidth = ScreenUtil.getScreenWidth(context)
        DP10 = DimenUtil.dpToPx(10, context)
        colorWhite = ColorResolver.resolveColor(this, R.color.wg_color_white)
        findViewById<ImageView>(R.id.ctrl_iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_play).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_screen).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_download).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_mute).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_play_bottom).setOnClickListener(this)
        findViewById<SeekBar>(R.id.ctrl_seek_bar).setPadding(DimenUtil.dpToPx(6, context), findViewById<SeekBar>(R.id.ctrl_seek_bar).paddingTop, findViewById<SeekBar>(R.id.ctrl_seek_bar).paddingRight, findViewById<SeekBar>(R.id.ctrl_seek_bar).paddingBottom)
        findViewById<SeekBar>(R.id.ctrl_seek_bar).setOnSeekBarChangeListener(this)
        detector = ScaleGestureDetector(context, object : ScaleGestureDetector.OnScaleGestureListener {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                isScale = true
                if (!isTrigger) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (detector.scaleFactor > 1.2f) {
                            wgPlayer?.let {
                                isTrigger = true
                                it.changeOrientation()
                            }
                        }
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (detector.scaleFactor < 0.8f) {
                            wgPlayer?.let {
                                isTrigger = true
                                it.changeOrientation()
                            }
                        }
                    }
                }
                return false
            }

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {

            }
        })
    }

    /**
     * Used when a default style attribute is given. It runs the same setup again.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        root = LayoutInflater.from(context).inflate(R.layout.layout_player_controller, this)
        audioMgr = AppHolder.instance().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        screenHeight = ScreenUtil.getScreenHeight(context)
        screenWidth = ScreenUtil.getScreenWidth(context)
        DP10 = DimenUtil.dpToPx(10, context)
        colorWhite = ColorResolver.resolveColor(this, R.color.wg_color_white)
        findViewById<ImageView>(R.id.ctrl_iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_play).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_screen).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_download).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_mute).setOnClickListener(this)
        findViewById<ImageView>(R.id.ctrl_iv_play_bottom).setOnClickListener(this)
        findViewById<SeekBar>(R.id.ctrl_seek_bar).setPadding(DimenUtil.dpToPx(6, context), findViewById<SeekBar>(R.id.ctrl_seek_bar).paddingTop, findViewById<SeekBar>(R.id.ctrl_seek_bar).paddingRight, findViewById<SeekBar>(R.id.ctrl_seek_bar).paddingBottom)
        findViewById<SeekBar>(R.id.ctrl_seek_bar).setOnSeekBarChangeListener(this)
        detector = ScaleGestureDetector(context, object : ScaleGestureDetector.OnScaleGestureListener {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                isScale = true
                if (!isTrigger) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (detector.scaleFactor > 1.2f) {
                            wgPlayer?.let {
                                isTrigger = true
                                it.changeOrientation()
                            }
                        }
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (detector.scaleFactor < 0.8f) {
                            wgPlayer?.let {
                                isTrigger = true
                                it.changeOrientation()
                            }
                        }
                    }
                }
                return false
            }

            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {

            }
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
    }

    /**
     * Returns false when taps are disabled, so the touch passes to the views beneath. Each event
     * goes to the scale detector first, so pinches are tracked alongside the drag logic below.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enableTap) {
            return false
        }
        detector?.onTouchEvent(event)
        val action = event.action
        val counter = event.pointerCount

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // The down point is never moved during the gesture, so every slide call gets the
                // whole displacement since the finger went down. That displacement is applied to a
                // baseline that is read only once.
                lastX = event.rawX.toInt().toFloat()
                lastY = event.rawY.toInt().toFloat()

                isDown = true
                // With swiping on, parents such as scrolling containers are asked not to take over
                // the moves that follow.
                requestDisallowInterceptTouchEvent(enableSwipe)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A lift with no drag and no pinch counts as a tap and toggles the controls.
                if (!isMove && !isScale) {
                    toggle()
                }

                if (isMoveV) {
                    findViewById<LinearLayout>(R.id.ctrl_ll_volume).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ctrl_ll_brightness).visibility = View.GONE
                }

                // Seeking happens only here, once per drag, even though the preview was updated on
                // every move.
                if (toPosition >= 0) {
                    wgPlayer?.seekTo(toPosition)
                    findViewById<RelativeLayout>(R.id.ctrl_rl_progress).visibility = View.GONE
                }

                requestDisallowInterceptTouchEvent(false)
                isDown = false
                isMove = false
                isMoveH = false
                isMoveV = false
                isScale = false
                isTrigger = false
                // Resetting these baselines makes the next gesture re-read the current volume,
                // brightness and position.
                volume = -1
                brightness = 0f
                position = 0
                toPosition = -1
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!enableSwipe) {
                    return false
                }

                // No dragging is handled once playback has ended.
                if (wgPlayer?.isEnd == true) {
                    return false
                }

                // Multi-finger moves and moves during a pinch return false, so a pinch never also
                // acts as a drag.
                if (counter > 1 || isScale) {
                    return false
                }

                val deltaX = event.rawX - lastX
                // The subtraction is reversed so that an upward drag is positive.
                val deltaY = lastY - event.rawY

                if (Math.abs(deltaX) > DP10 || Math.abs(deltaY) > DP10) {
                    isMove = true

                    // The axis is fixed by the first move past DP10. Once isMoveH is set, vertical
                    // motion is ignored for the rest of the gesture, and the reverse also holds.
                    if (Math.abs(deltaX) < Math.abs(deltaY)) {
                        if (!isMoveH) {
                            isMoveV = true
                            // The side comes from where the finger went down: the right half
                            // controls volume, the left half brightness, and the exact centre
                            // neither. The fraction is taken of the view height, so dragging up
                            // half of it passes 0.5.
                            if (lastX > (width / 2f)) {
                                onVolumeSlide(deltaY / height)
                            } else if (lastX < (width / 2f)) {
                                onBrightnessSlide(deltaY / height)
                            }
                        }
                    } else {
                        if (!isMoveV) {
                            isMoveH = true
                            // The fraction is taken of the view width, so dragging right a quarter
                            // of it passes 0.25 and a leftward drag passes a negative value.
                            onPositionSlide(deltaX / width)
                        }
                    }
                }
            }
        }
        return true
    }

    override fun onClick(v: View) {
        // Pausing keeps the controls up with no timeout. Playing from the end first rewinds to 0,
        // so the video restarts.
        if (v.id == R.id.ctrl_iv_play || v.id == R.id.ctrl_iv_play_bottom) {
            if (wgPlayer != null) {
                if (wgPlayer!!.isPlaying) {
                    wgPlayer!!.pausePlayer()
                    findViewById<ImageView>(R.id.ctrl_iv_play).setImageResource(R.drawable.ic_video_play)
                    findViewById<ImageView>(R.id.ctrl_iv_play_bottom).setImageResource(R.drawable.ic_live_play)

                    show(0)
                } else {
                    if (wgPlayer!!.isEnd) {
                        wgPlayer!!.seekTo(0)
                    }
                    wgPlayer!!.startPlayer()
                    findViewById<ImageView>(R.id.ctrl_iv_play).setImageResource(R.drawable.ic_video_pause)
                    findViewById<ImageView>(R.id.ctrl_iv_play_bottom).setImageResource(R.drawable.ic_live_pause)
                }
            }
        } else if (v.id == R.id.ctrl_iv_mute) {
            // Flips the player's own mute state; the system volume is left untouched.
            setMute(!isMute)
        } else if (v.id == R.id.ctrl_iv_screen) {
            wgPlayer?.changeOrientation()
        } else if (v.id == R.id.ctrl_iv_download) {
            // The download button's tag holds the value set in setVideoInfo, so the listener can
            // read it from the view it receives.
            downloadListener?.onClick(v)
        } else if (v.id == R.id.ctrl_iv_back) {
            wgPlayer?.back()
        }
    }

    /**
     * Sends the first timer message, which starts the refresh loop that runs until release.
     */
    fun setPlayer(player: VideoPlayer) {
        wgPlayer = player
        handler.sendEmptyMessage(MSG_TIMER)
    }

    fun setActivity(activity: BaseActivity) {
        this.activity = activity
        activity.setHeader(findViewById<LinearLayout>(R.id.ctrl_ll_header), findViewById<LinearLayout>(R.id.ctrl_ll_header))
    }

    fun setEnableTap(enableTap: Boolean) {
        this.enableTap = enableTap
    }

    fun setEnableSwipe(enableSwipe: Boolean) {
        this.enableSwipe = enableSwipe
    }

    fun setVideoInfo(videoInfo: VideoInfo) {
        this.videoInfo = videoInfo
        findViewById<View>(R.id.ctrl_iv_download).tag = videoInfo.tag()
    }

    /**
     * Live mode hides the play, mute, download and screen buttons, shows the bottom play button
     * and shows the controls with no timeout; hide() never hides them in this mode. The normal
     * type leaves the views as they are.
     */
    fun setType(type: Int) {
        this.type = type
        if (type == VideoPlayer.PlayerType.normal()) {

        } else if (type == VideoPlayer.PlayerType.live()) {
            findViewById<View>(R.id.ctrl_iv_play).visibility = View.GONE
            findViewById<View>(R.id.ctrl_iv_mute).visibility = View.GONE
            findViewById<View>(R.id.ctrl_iv_download).visibility = View.GONE
            findViewById<View>(R.id.ctrl_iv_screen).visibility = View.GONE
            findViewById<View>(R.id.ctrl_iv_play_bottom).visibility = View.VISIBLE
            show(0)
        }
    }

    /**
     * The flag is set first, so a tick already being handled does not repost. The last call clears
     * every remaining message and callback on this handler.
     */
    fun release() {
        release = true
        handler.removeMessages(MSG_TIMER)
        handler.removeMessages(MSG_HIDE_VOLUME)
        handler.removeMessages(MSG_HIDE_BRIGHTNESS)
        handler.removeMessages(MSG_HIDE)
        handler.removeCallbacksAndMessages(null)
        activity = null
    }

    fun setOrientation(orientation: Int) {
        // Hides the controls at once before the new orientation takes effect, so the next show()
        // lays out the header for the new orientation.
        hideWithoutAnim()
        this.orientation = orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<ImageView>(R.id.ctrl_iv_screen).setImageResource(R.drawable.ic_video_zoom_out)
        } else {
            findViewById<ImageView>(R.id.ctrl_iv_screen).setImageResource(R.drawable.ic_video_zoom_in)
        }
    }

    fun show() {
        show(PlayerController.Settings.showDelay())
    }

    /**
     * A timeout above 0 queues a hide. Any hide already queued stays queued, so a later call does
     * not postpone an earlier hide. A timeout of 0 or less cancels queued hides, and the controls
     * then stay until they are hidden directly. The listener is told on every call, even when the
     * controls are already shown.
     */
    fun show(timeout: Long) {
        if (!isShow) {
            showAnim()
            isShow = true
        }
        if (timeout > 0) {
            handler.sendEmptyMessageDelayed(MSG_HIDE, timeout)
        } else {
            handler.removeMessages(MSG_HIDE)
        }
        showListener?.onVisibilityChanged(true)
    }

    val isShowing: Boolean
        get() = isShow

    /**
     * In live mode nothing is hidden here, but hideWithoutAnim, which runs on orientation change,
     * still hides the controls.
     */
    fun hide() {
        if (type == VideoPlayer.PlayerType.live()) {
            return
        }

        handler.removeMessages(MSG_HIDE)
        isShow = false
        hideAnim()
        showListener?.onVisibilityChanged(false)
    }

    fun showEnd(show: Boolean) {
        // Shows the end mask and keeps the controls up with no timeout.
        if (show) {
            findViewById<ImageView>(R.id.ctrl_iv_mask).visibility = View.VISIBLE
            show(0)
        } else {
            findViewById<ImageView>(R.id.ctrl_iv_mask).visibility = View.GONE
        }
    }

    fun setProgressListener(listener: PlayerListeners.ProgressListener) {
        progressListener = listener
    }

    fun setShowListener(listener: PlayerListeners.ShowListener) {
        showListener = listener
    }

    fun setDownloadListener(listener: View.OnClickListener) {
        this.downloadListener = listener
    }

    /**
     * Each key press steps 0.1 of the range. With a maxVolume of 15, 0.1 × 15 = 1.5, which
     * truncates to 1 step. Resetting volume to -1 makes the next press re-read the system volume.
     * Removing the pending hide first means repeated presses push the panel's hide further out.
     */
    fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        AppLogger.logger.log(TAG, "onKeyDown:$keyCode")
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                handler.removeMessages(MSG_HIDE_VOLUME)
                onVolumeSlide(0.1f)
                volume = -1
                handler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, PlayerController.Settings.hideDelay())
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                handler.removeMessages(MSG_HIDE_VOLUME)
                onVolumeSlide(-0.1f)
                volume = -1
                handler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, PlayerController.Settings.hideDelay())
                return true
            }
            // The brightness keys work like the volume keys but on the 0 to 1 window scale, so
            // each press moves the brightness by 0.1. Resetting brightness to 0 makes the next
            // press re-read the window's value.
            KeyEvent.KEYCODE_BRIGHTNESS_DOWN -> {
                handler.removeMessages(MSG_HIDE_BRIGHTNESS)
                onBrightnessSlide(-0.1f)
                brightness = 0f
                handler.sendEmptyMessageDelayed(MSG_HIDE_BRIGHTNESS, PlayerController.Settings.hideDelay())
                return true
            }
            KeyEvent.KEYCODE_BRIGHTNESS_UP -> {
                handler.removeMessages(MSG_HIDE_BRIGHTNESS)
                onBrightnessSlide(0.1f)
                brightness = 0f
                handler.sendEmptyMessageDelayed(MSG_HIDE_BRIGHTNESS, PlayerController.Settings.hideDelay())
                return true
            }
        }
        // Any other key goes to FrameLayout's default key handling.
        return super.onKeyDown(keyCode, event)
    }

    override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
        // Skips the writes that updateProgress makes, so only the user's value is kept. The value
        // is in player time because updateProgress sets max to the duration.
        if (!fromUser) {
            return
        }
        progress = value.toLong()
        findViewById<TextView>(R.id.ctrl_tv_time).text = TimeFormatter.instance.format(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Freezes the seek bar writes in updateProgress and keeps the controls up while the thumb
        // is held.
        isSeek = true
        show(0)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Restarts the normal hide delay, then seeks only if the thumb moved. It also clears the
        // value, so the next drag starts fresh.
        show()
        if (progress >= 0) {
            wgPlayer?.seekTo(progress)
            progress = -1
        }
        isSeek = false
    }

    private fun toggle() {
        if (isShowing) {
            hide()
        } else {
            show()
        }
    }

    /**
     * Called on each 40 ms tick. The play icons follow isPlaying even during a drag, while the
     * seek bar and labels are left alone while isSeek is set. The Long times are cast to Int for
     * the seek bar. Live mode shows current and duration together in the total label as
     * current/duration, and hides the separate time label.
     */
    internal fun updateProgress() {
        if (wgPlayer != null) {
            duration = wgPlayer!!.duration
            current = wgPlayer!!.currentPosition
            buffered = wgPlayer!!.bufferedPosition
            if (wgPlayer!!.isPlaying) {
                findViewById<ImageView>(R.id.ctrl_iv_play).setImageResource(R.drawable.ic_video_pause)
                findViewById<ImageView>(R.id.ctrl_iv_play_bottom).setImageResource(R.drawable.ic_live_pause)
            } else {
                findViewById<ImageView>(R.id.ctrl_iv_play).setImageResource(R.drawable.ic_video_play)
                findViewById<ImageView>(R.id.ctrl_iv_play_bottom).setImageResource(R.drawable.ic_live_play)
            }

            if (!isSeek) {
                findViewById<SeekBar>(R.id.ctrl_seek_bar).max = duration.toInt()
                findViewById<SeekBar>(R.id.ctrl_seek_bar).progress = current.toInt()
                findViewById<SeekBar>(R.id.ctrl_seek_bar).secondaryProgress = buffered.toInt()
                if (type == VideoPlayer.PlayerType.live()) {
                    findViewById<TextView>(R.id.ctrl_tv_total).text = TimeFormatter.instance.format(current) + "/" + TimeFormatter.instance.format(duration)
                    findViewById<TextView>(R.id.ctrl_tv_time).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.ctrl_tv_time).text = TimeFormatter.instance.format(current)
                    findViewById<TextView>(R.id.ctrl_tv_total).text = TimeFormatter.instance.format(duration)
                    findViewById<TextView>(R.id.ctrl_tv_time).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The thin bottom bar is shown only while a normal-type video is playing with the controls
     * hidden. The listener gets the current position divided by the duration, so 30000 of 120000
     * gives 0.25. With a duration of 0, the float division gives NaN or Infinity instead of
     * throwing.
     */
    internal fun checkPosition() {
        wgPlayer?.also {
            if (it.isPlaying && type == VideoPlayer.PlayerType.normal()) {
                if (isShowing) {
                    findViewById<ProgressBar>(R.id.ctrl_progress_bottom).visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(R.id.ctrl_progress_bottom).visibility = View.VISIBLE
                }
                findViewById<ProgressBar>(R.id.ctrl_progress_bottom).max = it.duration.toInt()
                findViewById<ProgressBar>(R.id.ctrl_progress_bottom).progress = it.currentPosition.toInt()
            }
            progressListener?.onProgress(it.currentPosition * 1f / it.duration)
        }
    }

    /**
     * The baseline is read on the first call of a drag and then kept, because the fraction passed
     * in is already cumulative. The target is the baseline plus the fraction times seekFactor,
     * clamped to [0, duration]. For example, with a factor of 120000, a baseline of 60000 and a
     * fraction of 0.25, the target is 90000.
     */
    private fun onPositionSlide(percent: Float) {
        if (wgPlayer == null) {
            return
        }

        if (position <= 0) {
            position = wgPlayer!!.currentPosition
        }

        toPosition = (position + percent * PlayerController.Settings.seekFactor()).toLong()
        if (toPosition > wgPlayer!!.duration) {
            toPosition = wgPlayer!!.duration
        }
        if (toPosition < 0) {
            toPosition = 0
        }

        // Hides the controls so that only the seek preview is shown.
        hide()
        findViewById<RelativeLayout>(R.id.ctrl_rl_progress).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ctrl_tv_progress).text = TimeFormatter.instance.format(toPosition)
        findViewById<TextView>(R.id.ctrl_tv_duration).text = TimeFormatter.instance.format(wgPlayer!!.duration)

        // The preview bar works in whole seconds, so a target of 90500 shows as 90.
        findViewById<ProgressBar>(R.id.ctrl_progress_bar).max = (wgPlayer!!.duration / 1000).toInt()
        findViewById<ProgressBar>(R.id.ctrl_progress_bar).progress = (toPosition / 1000).toInt()
    }

    /**
     * The baseline is read once per gesture, on the first call while it is -1. The new
     * index is fraction × maxVolume + baseline, clamped to [0, maxVolume]. For example, with max
     * 15, baseline 5 and +0.3: 4.5 truncates to 4, giving 9. toInt truncates toward zero, so -0.05
     * × 15 = -0.75 changes nothing.
     */
    private fun onVolumeSlide(percent: Float) {
        if (volume < 0) {
            volume = if (audioMgr != null) audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) else 0
        }

        var index = (percent * maxVolume).toInt() + volume

        if (index > maxVolume) {
            index = maxVolume
        } else if (index < 0) {
            index = 0
        }

        // Flag 0 sets the volume without showing the system volume UI; the panel below is shown
        // instead.
        audioMgr?.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0)

        hide()
        findViewById<LinearLayout>(R.id.ctrl_ll_volume).visibility = View.VISIBLE
        findViewById<WGVerticalProgressBar>(R.id.ctrl_progress_volume).setMax(maxVolume)
        findViewById<WGVerticalProgressBar>(R.id.ctrl_progress_volume).setProgress(index)
        // At index 0, the panel icon switches to the mute image.
        if (index <= 0) {
            findViewById<ImageView>(R.id.ctrl_iv_volume).setImageResource(R.drawable.ic_video_mute)
        } else {
            findViewById<ImageView>(R.id.ctrl_iv_volume).setImageResource(R.drawable.ic_video_volume)
        }
    }

    /**
     * Stores the state, passes it to the player when one is set, and swaps the mute icon.
     */
    private fun setMute(isMute: Boolean) {
        this.isMute = isMute
        if (wgPlayer != null) {
            wgPlayer!!.setMute(isMute)
        }
        if (isMute) {
            findViewById<ImageView>(R.id.ctrl_iv_mute).setImageResource(R.drawable.ic_video_mute)
        } else {
            findViewById<ImageView>(R.id.ctrl_iv_mute).setImageResource(R.drawable.ic_video_sound)
        }
    }

    /**
     * Does nothing until setActivity supplies an activity. The baseline comes from the window's
     * own brightness. When that is 0 or below, which includes the negative value that means
     * "follow the system", it falls back to the system setting scaled from 0 to 255, so 128 gives
     * about 0.5. The result is clamped to [0.01, 1]; a baseline of 0.5 plus 0.3 sets 0.8, and the
     * panel shows 80.
     */
    private fun onBrightnessSlide(percent: Float) {
        activity?.also {
            val attributes = it.window.getAttributes()
            if (brightness <= 0f) {
                brightness = attributes.screenBrightness
            }
            if (brightness <= 0.00f) {
                try {
                    brightness = Settings.System.getInt(it.contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255f
                } catch (e: Settings.SettingNotFoundException) {
                    // If the setting is missing, the baseline stays as it was read from the
                    // window.
                    e.printStackTrace()
                }

            }
            attributes.screenBrightness = brightness + percent
            if (attributes.screenBrightness > 1) {
                attributes.screenBrightness = 1f
            } else if (attributes.screenBrightness < 0.01f) {
                attributes.screenBrightness = 0.01f
            }
            it.window.setAttributes(attributes)

            hide()
            findViewById<LinearLayout>(R.id.ctrl_ll_brightness).visibility = View.VISIBLE
            findViewById<WGVerticalProgressBar>(R.id.ctrl_progress_brightness).setMax(100)
            findViewById<WGVerticalProgressBar>(R.id.ctrl_progress_brightness).setProgress((attributes.screenBrightness * 100).toInt())
        }
    }

    /**
     * An instant form of hide, used on orientation change. It skips the live-mode check and the
     * slide animations, and still notifies the show listener.
     */
    private fun hideWithoutAnim() {
        handler.removeMessages(MSG_HIDE)
        isShow = false
        findViewById<View>(R.id.ctrl_iv_play).visibility = View.GONE
        findViewById<View>(R.id.ctrl_iv_mute).visibility = View.GONE
        findViewById<View>(R.id.ctrl_ll_footer).visibility = View.GONE
        findViewById<View>(R.id.ctrl_ll_header).visibility = View.GONE
        showListener?.onVisibilityChanged(false)
    }

    /**
     * The footer slides up from an offset of its own height to rest. The header is made visible
     * and slid down only in landscape, and in live mode the centre play and mute buttons stay
     * hidden. Both distances use the view heights at call time, so before layout the slide covers
     * no distance.
     */
    private fun showAnim() {
        if (type != VideoPlayer.PlayerType.live()) {
            findViewById<View>(R.id.ctrl_iv_play).visibility = View.VISIBLE
            findViewById<View>(R.id.ctrl_iv_mute).visibility = View.VISIBLE
        }
        findViewById<View>(R.id.ctrl_ll_footer).visibility = View.VISIBLE
        var animator = ObjectAnimator.ofFloat<View>(findViewById(R.id.ctrl_ll_footer), View.TRANSLATION_Y,
                findViewById<View>(R.id.ctrl_ll_footer).height.toFloat(), 0f)
                .setDuration(PlayerController.Settings.animDuration())
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<View>(R.id.ctrl_ll_header).visibility = View.VISIBLE
            ObjectAnimator.ofFloat<View>(findViewById(R.id.ctrl_ll_header), View.TRANSLATION_Y,
                    -findViewById<View>(R.id.ctrl_ll_header).height.toFloat(), 0f)
                    .setDuration(PlayerController.Settings.animDuration()).start()
        }
        animator.start()
    }

    /**
     * The footer slides down by its own height and becomes GONE when the animation ends. The
     * header is slid up and hidden as well when in landscape or when it is still visible.
     */
    private fun hideAnim() {
        findViewById<View>(R.id.ctrl_iv_play).visibility = View.GONE
        findViewById<View>(R.id.ctrl_iv_mute).visibility = View.GONE
        var animator = ObjectAnimator.ofFloat<View>(findViewById(R.id.ctrl_ll_footer), View.TRANSLATION_Y,
                0f, findViewById<View>(R.id.ctrl_ll_footer).height.toFloat())
                .setDuration(PlayerController.Settings.animDuration())
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<View>(R.id.ctrl_ll_footer).visibility = View.GONE
            }
        })
        if (orientation != Configuration.ORIENTATION_LANDSCAPE && findViewById<View>(R.id.ctrl_ll_header).visibility != View.VISIBLE) {
            animator.start()
        } else {
            val headerAnimator = ObjectAnimator.ofFloat<View>(findViewById(R.id.ctrl_ll_header), View.TRANSLATION_Y,
                    0f, -findViewById<View>(R.id.ctrl_ll_header).height.toFloat())
                    .setDuration(PlayerController.Settings.animDuration())
            headerAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    findViewById<View>(R.id.ctrl_ll_header).visibility = View.GONE
                }
            })
            headerAnimator.start()
            animator.start()
        }
    }
}
