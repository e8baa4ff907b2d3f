/*
 * Nests a single-method listener that reports an index with its on/off state.
 */
package com.zenletra.common.widget

interface SwitchCallbacks {
    fun interface OnToggleListener {
        fun onToggle(index: Int, on: Boolean)
    }
}
