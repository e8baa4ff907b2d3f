package com.zenletra.fish.widget

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView the user can zoom with two fingers (1x to 4x of the shown size), move while zoomed,
 * and reset or zoom to 2x with a double tap. Unzoomed it draws with the scaleType it was given, so
 * a pager under it still receives horizontal swipes.
 */
class PinchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : AppCompatImageView(context, attrs) {

    private val maxScale = 4f
    private var scale = 1f
    private var baseType: ScaleType? = null
    private val zoom = Matrix()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (scale <= 1f) return false
            zoom.postTranslate(-dx, -dy)
            imageMatrix = zoom
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (scale > 1f) reset() else zoomBy(2f, e.x, e.y)
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // While zoomed the pager must not take the moves.
        parent?.requestDisallowInterceptTouchEvent(scale > 1f || event.pointerCount > 1)
        return true
    }

    /** The current zoom factor (1 = as laid out). */
    fun getZoom(): Float = scale

    fun reset() {
        scale = 1f
        zoom.reset()
        baseType?.let { scaleType = it }
        baseType = null
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        val target = (scale * factor).coerceIn(1f, maxScale)
        if (target == 1f) {
            reset()
            return
        }
        if (baseType == null) {
            // Start from the matrix the current scaleType draws with.
            baseType = scaleType
            zoom.set(imageMatrix)
            scaleType = ScaleType.MATRIX
        }
        val step = target / scale
        scale = target
        zoom.postScale(step, step, focusX, focusY)
        imageMatrix = zoom
    }
}
