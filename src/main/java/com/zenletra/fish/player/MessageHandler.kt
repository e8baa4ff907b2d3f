/*
 * Handles the controller's four message ids on the Looper of the thread that built it. The timer
 * message refreshes position and progress and reposts itself every 40 ms until the controller's
 * release flag is set. The other three hide the controller, its volume panel or its brightness
 * panel.
 */
package com.zenletra.fish.player

import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout

import com.zenletra.fish.R

// Drives the periodic progress refresh and the delayed hiding of the controller's panels.
internal class MessageHandler(private val controller: WGExoController) : Handler() {
    override fun handleMessage(msg: Message) {
        if (msg.what == controller.MSG_TIMER) {
            controller.checkPosition()
            controller.updateProgress()

            if (!controller.release) {
                sendEmptyMessageDelayed(controller.MSG_TIMER, 40)
            }
        } else if (msg.what == controller.MSG_HIDE) {
            controller.hide()
        } else if (msg.what == controller.MSG_HIDE_VOLUME) {
            controller.findViewById<LinearLayout>(R.id.ctrl_ll_volume).visibility = View.GONE
        } else if (msg.what == controller.MSG_HIDE_BRIGHTNESS) {
            controller.findViewById<LinearLayout>(R.id.ctrl_ll_brightness).visibility = View.GONE
        }
    }
}
