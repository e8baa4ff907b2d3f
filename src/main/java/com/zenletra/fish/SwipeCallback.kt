/*
 * Configures ItemTouchHelper so list items can be reordered by long-press dragging in any
 * direction, with swiping turned off. Each move is reported to the ProductionOrderAdapter as a
 * pair of adapter positions. Every call to isLongPressDragEnabled gives a short vibration.
 */
package com.zenletra.fish

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SwipeCallback(private val listener: ProductionOrderAdapter?,
                    private val vibrator: Vibrator?): ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView,
                                  viewHolder: RecyclerView.ViewHolder): Int {
        // All four drag directions allow grid-style reordering; a swipe flag of 0 accepts no swipe
        // direction.
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        val swipeFlags = 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView,
                        fromHolder: RecyclerView.ViewHolder,
                        toHolder: RecyclerView.ViewHolder): Boolean {
        listener?.moveItem(fromHolder.adapterPosition, toHolder.adapterPosition)
        // Returning true tells ItemTouchHelper the move took place, so dragging continues from the
        // new position; this also happens when listener is null.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun isLongPressDragEnabled(): Boolean {
        vibrator?.let {
            // On API 26 and later this is an 80 ms one-shot at amplitude 80 out of 255; older
            // versions get a plain 80 ms vibration. A null vibrator skips both.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.vibrate(VibrationEffect.createOneShot(80, 80))
            } else {
                it.vibrate(80)
            }
        }
        return true
    }

}
