/*
 * Adds spacing around items in a RecyclerView that uses a GridLayoutManager; with other layout
 * managers it sets no offsets. Each item's column comes from its adapter position modulo the span
 * count. The left and right offsets are then picked so outer edges get a full spacing and
 * neighbouring items share a gap made of two halves.
 */
package com.zenletra.fish

import android.graphics.Rect
import android.view.View

class GridSpacingItemDecoration(private val spacing: Int): androidx.recyclerview.widget.RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: androidx.recyclerview.widget.RecyclerView, state: androidx.recyclerview.widget.RecyclerView.State) {
        if (parent.layoutManager is androidx.recyclerview.widget.GridLayoutManager) {
            val layoutManager = parent.layoutManager as androidx.recyclerview.widget.GridLayoutManager
            val count = layoutManager.spanCount
            val column = parent.getChildAdapterPosition(view) % count
            // With spacing 16 and 3 spans, column 0 gets left 16 and right 8, column 1 gets 8 and
            // 8, and column 2 gets 8 and 16. Every gap between items then totals 16, matching the
            // edges. A single span always lands in the first branch with 16 on both sides.
            when (column) {
                0 -> {
                    outRect.left = spacing
                    outRect.right = if (count == 1) spacing else spacing / 2
                }
                count - 1 -> {
                    outRect.left = spacing / 2
                    outRect.right = spacing
                }
                else -> {
                    outRect.left = spacing / 2
                    outRect.right = spacing / 2
                }
            }
            // Every item gets the full spacing below it; the top offset is never set.
            outRect.bottom = spacing
        }
    }

}
