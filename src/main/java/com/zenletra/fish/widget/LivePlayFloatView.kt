/*
 * A draggable floating window that shows the shared live player's video and reports taps and
 * close-button presses to a FloatViewListener. The window's position lives in the shared params
 * object. ACTION_DOWN records the finger's offset inside the view and its screen position.
 * ACTION_MOVE switches to dragging once the finger leaves a 10 dp slop, then moves contentWrap by
 * clamping params.x and params.y to the screen. ACTION_UP counts as a click only if no drag
 * happened. onLayout re-applies params so a relayout does not undo the dragged position.
 */
package com.zenletra.fish.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.tencent.rtmp.ui.TXCloudVideoView
import com.zenletra.fish.FloatView
import com.zenletra.fish.FloatViewListener
import com.zenletra.fish.FloatViewParams
import com.zenletra.fish.LivePlayer
import com.zenletra.fish.R
import com.zenletra.fish.ScreenMetrics

class LivePlayFloatView(context: Context, private val params: FloatViewParams) : FrameLayout(context), FloatView {
    private val mContext: Context = context
    private var contentWrap: View? = null

    private val player: LivePlayer = LivePlayer.getInstance()

    /**
     * These are the largest left and top values that keep the whole window on screen; a 1080 px
     * wide screen with a 400 px window gives maxX = 680.
     */
    private var maxX: Float = 0.toFloat()
    private var maxY: Float = 0.toFloat()

    init {
        initData()
        initView()
    }

    private var xInView: Float = 0.toFloat()
    private var yInView: Float = 0.toFloat()
    private var xDownInScreen: Float = 0.toFloat()
    private var yDownInScreen: Float = 0.toFloat()
    private var xInScreen: Float = 0.toFloat()
    private var yInScreen: Float = 0.toFloat()

    private var listener: FloatViewListener? = null


    private fun initData() {
        val screenWidth = ScreenMetrics.getScreenWidth(context)
        val screenHeight = ScreenMetrics.getScreenHeight(context)

        maxX = (screenWidth - params.width).toFloat()
        maxY = (screenHeight - params.height).toFloat()
    }

    private fun initView() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_float_view_live_play, null)
        val videoView = view.findViewById<TXCloudVideoView>(R.id.float_view_vv_player)
        contentWrap = view.findViewById(R.id.content_wrap)
        view.findViewById<View>(R.id.float_view_iv_close_window)
                .setOnClickListener { listener?.onClose() }
        // The player is a shared instance and is pointed at this window's context and video
        // surface.
        player.attachContext(context)
        player.setVideoView(videoView)

        addView(view)
        // Only contentWrap handles drags and taps, so touches elsewhere in the frame are not
        // treated as moving the window.
        contentWrap?.setOnTouchListener(View.OnTouchListener { _, event -> onTouchEvent2(event) })
    }


    private fun onTouchEvent2(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each gesture starts out as a possible click.
                isMoving = false
                // 手指按下时，记录在View中的横坐标和在屏幕中的横坐标
                xInView = event.x
                yInView = event.y
                xDownInScreen = event.rawX
                yDownInScreen = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                if (!isMoving) listener?.onClick()
                isMoving = false
            }
            MotionEvent.ACTION_MOVE -> {
                xInScreen = event.rawX
                yInScreen = event.rawY
                // 手指移动的时候更新小悬浮窗的位置
                if (!isMoving) isMoving = !isClickedEvent()
                else updateView()
            }
        }
        // Consuming every event, ACTION_DOWN included, is what keeps the MOVE and UP events coming
        // to this listener.
        return true
    }

    private var isRestorePosition = false
    /**
     * After the normal layout pass, contentWrap is placed back at the params position, so any
     * relayout keeps where the user dragged it.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!isRestorePosition) {
            contentWrap?.layout(params.x.toInt(), params.y.toInt(), (params.x + params.width).toInt(), (params.y + params.height).toInt())
        }
    }

    /**
     * 更新小悬浮窗在屏幕中的位置
     *
     */
    private fun updateView() {
        // Subtracting the touch-down offset keeps the finger at the same point on the window; rawX
        // 500 with xInView 40 gives x = 460.
        var x = xInScreen - xInView
        var y = yInScreen - yInView
        // Both axes are clamped to [0, max]: x = -20 becomes 0, and x = 900 with maxX 680 becomes
        // 680.
        x = if (x < 0) {
            0f
        } else {
            x.coerceAtMost(maxX)
        }
        y = if (y < 0) {
            0f
        } else {
            y.coerceAtMost(maxY)
        }
        // Writing the position back to params lets onLayout and getParams see the dragged
        // position.
        params.x = x
        params.y = y

        contentWrap?.layout(params.x.toInt(), params.y.toInt(), (params.x + params.width).toInt(), (params.y + params.height).toInt())
    }

    private var isMoving: Boolean = false

    /**
     * 是否是点击
     *
     * @return true: 点击, false: 滑动
     */
    private fun isClickedEvent(): Boolean {
        // The 10 dp slop is converted to pixels on each call, and both axes must stay within it
        // for the gesture to count as a click.
        val slop = ScreenMetrics.dpToPx(context, 10f).toFloat()
        return Math.abs(xDownInScreen - xInScreen) <= slop && Math.abs(yDownInScreen - yInScreen) <= slop
    }

    /**
     * This is the same params object that dragging mutates, so callers see the current position.
     */
    override fun getParams(): FloatViewParams {
        return params
    }

    override fun setFloatViewListener(listener: FloatViewListener) {
        this.listener = listener
    }
}
