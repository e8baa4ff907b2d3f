/*
 * Builds its one option at construction into the shared menu layout. Tapping 举报 closes the dialog
 * and opens the report screen for liveId, while cancel only closes it.
 */
package com.zenletra.fish

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import com.zenletra.fish.live.LiveReportActivity

/**
 * A viewer's "more" menu in a live room: report the live.
 */
class LiveUserMenuDialog(private val activity: Activity, private val liveId: Long) :
        LiveBottomDialog(activity, R.layout.dialog_live_menu) {

    init {
        val container = content.findViewById<LinearLayout>(R.id.dialog_menu_container)
        addOption(container, "举报") {
            dismiss()
            LiveReportActivity.launch(activity, liveId)
        }
        content.findViewById<View>(R.id.dialog_menu_tv_cancel).setOnClickListener { dismiss() }
    }
}
