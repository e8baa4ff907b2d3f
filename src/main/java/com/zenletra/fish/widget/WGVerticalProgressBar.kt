/*
 * Draws a vertical bar that fills upward from the bottom edge: a background over the whole view,
 * then the secondary and primary fills, each sized as a fraction of max. onSizeChanged records the
 * dimensions that onDraw uses. Each setter clamps its value and calls invalidate to redraw. Call
 * setMax before the progress setters, since they clamp against the current max and a later setMax
 * does not re-clamp them.
 */
package com.zenletra.fish.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.zenletra.fish.R
import com.zenletra.fish.ColorResolver

class WGVerticalProgressBar : View {
    /**
     * Zero until the first onSizeChanged, so any draw before layout covers no area.
     */
    private var myWidth: Float = 0.toFloat()
    private var myHeight: Float = 0.toFloat()
    //最大进度
    private var max: Int = 0
    //当前进度
    private var progress: Int = 0
    //二级进度
    private var secondProgress: Int = 0
    //进度颜色
    private var colorProgress = ColorResolver.resolve(this, R.color.wg_color_orange)
    //二级进度颜色
    private var colorSecondProgress = Color.parseColor("#9FFFFFFF")
    //背景色
    private var colorBackground = Color.parseColor("#3FFFFFFF")
    private var paint: Paint? = Paint()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paint?.isAntiAlias = true
        paint?.style = Paint.Style.FILL
    }

    constructor(context: Context) : super(context) {
        paint?.isAntiAlias = true
        paint?.style = Paint.Style.FILL
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        myWidth = w.toFloat()
        myHeight = h.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        paint?.color = colorBackground
        canvas.drawRect(0F, 0F, myWidth, myHeight, paint)
        // Skipping the fills when max is 0 avoids dividing by zero, and only the background shows.
        if (max > 0) {
            paint?.color = colorSecondProgress

            // The fill's top is the height minus its share of the height: with height 200, max 100
            // and secondProgress 30, the top is 200 - 30*200/100 = 140.
            canvas.drawRect(0f, myHeight - secondProgress * myHeight / max, myWidth, myHeight, paint)
            paint?.color = colorProgress
            // The primary fill is drawn last, so it covers the secondary fill where they overlap.
            canvas.drawRect(0f, myHeight - progress * myHeight / max, myWidth, myHeight, paint)
        }
    }

    fun setMax(max: Int) {
        this.max = max
        if (this.max < 0) {
            this.max = 0
        }
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        if (this.progress < 0) {
            this.progress = 0
        }
        // If max is 0, progress is forced to 0.
        if (this.progress > max) {
            this.progress = max
        }
        invalidate()
    }

    fun setSecondProgress(secondProgress: Int) {
        this.secondProgress = secondProgress
        if (this.secondProgress < 0) {
            this.secondProgress = 0
        }
        if (this.secondProgress > max) {
            this.secondProgress = max
        }
        invalidate()
    }
}
