/*
 * Toggle listener that exits the whole app when its button fires, ignoring both arguments.
 */
package com.zenletra.fish.update

import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.fish.app.AppGlobals

class ForceExitListener : SwitchCallbacks.OnToggleListener {

    override fun onToggle(type: Int, switcher: Boolean) {
        AppGlobals.exitApp()
    }

}
