/*
 * Draws an on/off switch as a rounded track with a white round knob, toggled by tapping the view.
 * A size change works out the track height from the width and centers the track vertically. onDraw
 * colors the track by the checked state and places the knob at the left or right end. When a start
 * time is recorded, it places the knob along an interpolated path instead. A click flips the
 * state, redraws, then forwards the click to the optional external listener.
 */
package com.zenletra.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.ColorInt
import com.zenletra.common.R
import com.zenletra.fish.dpToPx

class WGSwitchButton : View, View.OnClickListener {

    private val DURATION = 200

    /**
     * Width-to-height ratio of the track; the track height is the view width divided by this.
     */
    private val RATIO = 1.8f

    private val paint = Paint()

    private var btnHeight = 0f

    private var rect: RectF? = null

    private var radius = 0f

    private var itemWidth = 0
    private var itemHeight = 0

    /**
     * Animation start in wall-clock milliseconds; 0 means no animation, and onDraw resets it to 0
     * once the slide completes.
     */
    private var startTms = 0L
    private val duration = DURATION.toLong()
    private val interpolator = AccelerateDecelerateInterpolator()

    private var isChecked = false

    @ColorInt
    private var mainColor: Int

    @ColorInt
    private var white: Int

    @ColorInt
    private var gray: Int

    private var DP2: Int

    private var listener: View.OnClickListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The init block runs before this body, so the styled color replaces the default orange
        // set there.
        initAttrs(attrs)
    }

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        mainColor = Color.parseColor("#F79C20")
        white = Color.parseColor("#FFFFFF")
        gray = Color.parseColor("#CFCFCF")
        DP2 = dpToPx(2, context)
        setOnClickListener(this)
    }

    private fun initAttrs(atts: AttributeSet) {
        val ta = context.obtainStyledAttributes(atts, R.styleable.wgswitchbutton)
        try {
            mainColor = ta.getColor(
                R.styleable.wgswitchbutton_switchButtonColor,
                Color.parseColor("#F79C20")
            )
        } finally {
            ta.recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        itemWidth = w
        itemHeight = h
        // Example: width 90 gives btnHeight 50 and radius 25; with height 70 the rect spans y 10
        // to 60. Height does not affect the track size.
        btnHeight = 1f * width / RATIO
        rect = RectF(
            0f,
            (1f * (height) - btnHeight) / 2,
            width.toFloat(),
            (1f * (height) + btnHeight) / 2
        )
        radius = btnHeight / 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isChecked) {
            paint.color = mainColor
        } else {
            paint.color = gray
        }
        // rect stays null until onSizeChanged has run, so drawing relies on layout having sized
        // the view first.
        canvas.drawRoundRect(rect, radius, radius, paint)
        paint.color = white
        if (startTms > 0L) {
            // Slide the knob across while the animation is running
            val currentTimeMillis = System.currentTimeMillis()
            // Elapsed time over 200 ms, eased; the value is clamped to 1 below.
            var interpolatedTime =
                interpolator.getInterpolation(1f * (currentTimeMillis - startTms) / duration)
            if (interpolatedTime > 1f) {
                interpolatedTime = 1f
            }
            // The knob center moves from btnHeight/2 (fraction 0) to width - btnHeight/2 (fraction
            // 1). Its radius is inset by 2dp so a track border shows around it.
            canvas.drawCircle(
                (width - btnHeight) * interpolatedTime + btnHeight / 2,
                (height / 2).toFloat(),
                btnHeight / 2 - DP2,
                paint
            )
            if (interpolatedTime >= 1f) {
                startTms = 0
            } else {
                // Requests another frame until the fraction reaches 1, which keeps the slide
                // running.
                invalidate()
            }
        } else {
            if (isChecked) {
                canvas.drawCircle(width - btnHeight / 2, (height / 2).toFloat(), btnHeight / 2 - DP2, paint);
            } else {
                canvas.drawCircle(btnHeight / 2, (height / 2).toFloat(), btnHeight / 2 - DP2, paint);
            }
        }
    }

    override fun onClick(v: View) {
        // The state flips before the listener runs, so isChecked() inside the listener already
        // returns the new value.
        setChecked(!isChecked)
        if (listener != null) listener!!.onClick(v)
    }

    public fun setListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    public fun setChecked(checked: Boolean) {
        isChecked = checked
        invalidate()
    }

    fun isChecked(): Boolean {
        return isChecked
    }

}
