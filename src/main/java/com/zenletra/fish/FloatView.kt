package com.zenletra.fish

/**
 * A floating window's content view: where it sits and who hears its taps.
 */
interface FloatView {
    fun getParams(): FloatViewParams

    fun setFloatViewListener(listener: FloatViewListener)
}

interface FloatViewListener {
    fun onClose()

    fun onClick()
}

/**
 * Position (x, y, in px, changed as the window is dragged) and size of a floating window.
 */
class FloatViewParams(var x: Float, var y: Float, val width: Int, val height: Int)
