package com.zenletra.common.widget

/**
 * Button callbacks for WGDialog and WGActionSheet under the names the callers override. Each is a
 * [SwitchCallbacks.OnToggleListener]: a tap reaches onToggle, which passes the index and flag to
 * every callback name, so whichever one a caller overrides runs.
 */
interface DialogListener {
    interface ActionSheetListener : SwitchCallbacks.OnToggleListener {
        fun onItemClick(index: Int, checked: Boolean) {}
        fun onAction(index: Int, checked: Boolean) {}
        fun onSelect(index: Int, checked: Boolean) {}
        fun onSelected(index: Int, checked: Boolean) {}

        override fun onToggle(index: Int, on: Boolean) {
            onItemClick(index, on)
            onAction(index, on)
            onSelect(index, on)
            onSelected(index, on)
        }
    }

    interface OnItemClickListener : ActionSheetListener
}
