/*
 * Action-sheet listener that closes the WGDialog it was given on any action, whatever the index or
 * checked state.
 */
package com.zenletra.fish.live.widget

import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.WGDialog

class DismissDialogListener(private val dialog: WGDialog) : DialogListener.ActionSheetListener {
    override fun onAction(index: Int, checked: Boolean) {
        dialog.dismiss()
    }
}
