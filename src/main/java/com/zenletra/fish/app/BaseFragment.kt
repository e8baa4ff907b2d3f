/*
 * Base fragment that defers loading work through two flags, pending load and pending refresh.
 * requestLoad and requestRefresh only set these flags. runPending later runs the overridable
 * onLoad and onRefresh hooks, and only while the fragment's view still exists. It clears each flag
 * after its hook runs. Separate helpers size a title bar to sit under the status bar and, on API
 * 23+, switch the status bar between light and dark icon styles.
 */
package com.zenletra.fish.app

import android.os.Build
import android.view.View
import android.view.Window
import com.zenletra.common.base.WGBaseFragment
import com.zenletra.fish.R
import com.zenletra.network.AppConfig

/**
 * App列表Fragment基类
 */
open class BaseFragment : WGBaseFragment() {

    /**
     * Set to the server time whenever requestLoad is called.
     */
    private var requestTime: Long = 0
    var pendingLoad = false
        private set

    var pendingRefresh = false
        private set

    var page = 1

    private var autoLoad = true

    /**
     * Resets paging to the first page, so the next onLoad starts from page 1. Nothing loads until
     * runPending is called.
     */
    fun requestLoad() {
        pendingLoad = true
        page = 1
        requestTime = AppConfig.serverTime
    }

    fun requestRefresh() {
        pendingRefresh = true
    }

    /** 视图未销毁时，执行挂起的加载和刷新 */
    fun runPending() {
        if (isViewDestroyed()) {
            return
        }
        // When both flags are set, the load hook runs before the refresh hook.
        if (pendingLoad) {
            onLoad()
            pendingLoad = false
        }
        if (pendingRefresh) {
            onRefresh()
            pendingRefresh = false
        }
    }

    /**
     * Looks up the platform dimension by name and returns 0 when it is not found.
     */
    fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * The container height becomes navHeight plus the status bar height, for example 48 + 24 = 72
     * px. The content's top padding grows by the status bar height on every call, so calling this
     * twice adds the padding twice.
     */
    fun adjustTitle(titleContainer: View?, titleContent: View?, navHeight: Int = resources.getDimension(R.dimen.wg_navigation_height).toInt()) {
        val layoutParams = titleContainer?.layoutParams
        layoutParams?.height = navHeight + getStatusBarHeight()
        titleContainer?.layoutParams = layoutParams
        titleContent?.setPadding(
                titleContent.paddingLeft,
                titleContent.paddingTop + getStatusBarHeight(),
                titleContent.paddingRight,
                titleContent.paddingBottom
        )
    }

    /**
     * Does nothing below API 23. It replaces the whole systemUiVisibility value, so any other
     * flags set earlier are cleared. LIGHT_STATUS_BAR asks for dark icons on a light status bar.
     */
    fun setLightStatusBar(useLightTheme: Boolean) {
        val window: Window?
        if (Build.VERSION.SDK_INT >= 23) {
            val decor: View
            window = activity?.window
            decor = window?.decorView ?: return
            decor.systemUiVisibility = if (useLightTheme) {
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
    }

    /**
     * Empty hooks for subclasses to override; runPending calls them.
     */
    open fun onLoad() {

    }

    open fun onRefresh() {

    }
}
