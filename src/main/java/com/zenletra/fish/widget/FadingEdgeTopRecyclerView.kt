/*
 * A RecyclerView that draws an 80 dp vertical fading edge only at the top, because the bottom fade
 * strength is always zero.
 */
package com.zenletra.fish.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import com.zenletra.fish.DimenUtil

class FadingEdgeTopRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {
    override fun getBottomFadingEdgeStrength(): Float = 0f

    init {
        isVerticalFadingEdgeEnabled = true
        setFadingEdgeLength(DimenUtil.dpToPx(80))
    }
}
