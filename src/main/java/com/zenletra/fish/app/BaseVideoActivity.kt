/*
 * Base for video screens that flips the screen between portrait and landscape whenever the player
 * reports an event. It keeps the current orientation, updated from configuration changes, and
 * hands each change to subclasses through onOrientationChanged. Back first returns a non-portrait
 * screen to portrait before leaving.
 */
package com.zenletra.fish.app

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import com.zenletra.fish.ScreenUtilsHelper
import com.zenletra.fish.player.PlayerListeners
import com.zenletra.fish.player.VideoPlayer

abstract class BaseVideoActivity: BaseActivity(), PlayerListeners.OrientationListener {

    private var deviceWidth: Int = 0
    private var deviceHeight: Int = 0

    /**
     * Last orientation seen in onConfigurationChanged; it starts as portrait, so the first player
     * event requests landscape.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceWidth = ScreenUtilsHelper.getScreenWidth(this)
        deviceHeight = ScreenUtilsHelper.getScreenHeight(this)
    }

    abstract override fun onOrientationChanged(orientation: Int)

    // 在横屏与竖屏之间切换
    override fun onPlayerEvent(player: VideoPlayer, what: Int, extra: Int) {
        // Any player event toggles the request, whatever what and extra hold: landscape becomes
        // portrait, anything else becomes landscape.
        requestedOrientation =
                if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                else
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Stored before notifying the subclass, so a toggle made from inside onOrientationChanged
        // already reads the new value.
        orientation = newConfig.orientation
        onOrientationChanged(newConfig.orientation)
    }

    override fun onBackPressed() {
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else
            super.onBackPressed()
    }

}
