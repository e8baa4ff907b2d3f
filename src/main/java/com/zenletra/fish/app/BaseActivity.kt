package com.zenletra.fish.app

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.zenletra.common.base.WGBaseActivity
import com.zenletra.fish.R
import com.zenletra.fish.widget.LoadingDialog
import java.util.concurrent.atomic.AtomicInteger

/**
 * App activity base: content runs under a transparent status bar (unless fullScreen is set false
 * before super.onCreate), so title bars are padded with adjustTitle; a loading dialog; keyboard and
 * orientation hooks; the paging state of list screens. The companion hands out unique numbers for
 * request codes and message ids.
 */
open class BaseActivity : WGBaseActivity() {

    var fullScreen = true

    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            setLightStatusBar(true)
        }
    }

    override fun onDestroy() {
        hideLoading()
        super.onDestroy()
    }

    // Title bar under the transparent status bar.

    /** Returns 0 when the platform dimen "status_bar_height" cannot be found. */
    fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    fun statusBarHeight() = getStatusBarHeight()

    val statusHeight: Int
        get() = getStatusBarHeight()

    /**
     * The status bar height goes both into the container height and the content's top padding.
     * Calling this twice adds the padding twice.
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

    // The other names screens use for adjustTitle.
    fun setupNavigation(container: View?, content: View?) = adjustTitle(container, content)
    fun initNavigation(container: View?, content: View?) = adjustTitle(container, content)
    fun initNavigationBar(container: View?, content: View?) = adjustTitle(container, content)
    fun setNavigationBar(container: View?, content: View?) = adjustTitle(container, content)
    fun setupNavigationBar(container: View?, content: View?) = adjustTitle(container, content)
    fun setNavigation(container: View?, content: View?) = adjustTitle(container, content)
    fun setImmersionBar(container: View?, content: View?) = adjustTitle(container, content)
    fun removeWhiteArea(container: View?, content: View?) = adjustTitle(container, content)
    fun fitStatusBar(container: View?, content: View?, navHeight: Int = resources.getDimension(R.dimen.wg_navigation_height).toInt()) = adjustTitle(container, content, navHeight)
    fun setHeader(container: View?, content: View?, navHeight: Int = resources.getDimension(R.dimen.wg_navigation_height).toInt()) = adjustTitle(container, content, navHeight)
    fun setHorizontalPadding(container: View?, content: View?, navHeight: Int) = adjustTitle(container, content, navHeight)

    /**
     * Dark status bar icons for light title bars. Does nothing below API 23. The assignment
     * replaces all existing system UI flags.
     */
    fun setLightStatusBar(useLightTheme: Boolean) {
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility = if (useLightTheme) {
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
    }

    // The other names screens use for setLightStatusBar.
    fun initStatusBar(light: Boolean) = setLightStatusBar(light)
    fun setImmersiveStatusBar(light: Boolean) = setLightStatusBar(light)
    fun setStatusBarVisible(light: Boolean) = setLightStatusBar(light)
    fun setStatusBarTransparent(light: Boolean) = setLightStatusBar(light)
    fun configureWindow(light: Boolean) = setLightStatusBar(light)
    fun setSupportActionBarHidden(light: Boolean) = setLightStatusBar(light)

    // Loading dialog.

    fun showLoading(message: String? = null) {
        if (isActivityDestroyed() || isFinishing) return
        val dialog = loadingDialog ?: LoadingDialog(this).also { loadingDialog = it }
        dialog.setMessage(message)
        dialog.show()
    }

    /** Closes the loading dialog; a page load that screens end here is over too. */
    fun hideLoading() {
        loadingDialog?.dismiss()
        refreshing = false
        loadingMore = false
        stopRefresh()
    }

    fun dismissLoading() = hideLoading()

    // Keyboard.

    fun hideKeyboard(view: View?) {
        val token = (view ?: currentFocus)?.windowToken ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
    }

    private var keyboardHeight = 0

    /** Reports the soft keyboard through onKeyboardShown / onKeyboardHidden from now on. */
    fun initKeyboardListener() {
        val root = window.decorView
        root.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            val height = root.rootView.height - visible.bottom
            // Less than a sixth of the screen is a navigation bar, not a keyboard.
            val shown = if (height > root.rootView.height / 6) height else 0
            if (shown != keyboardHeight) {
                keyboardHeight = shown
                if (shown > 0) onKeyboardShown(shown) else onKeyboardHidden()
            }
        })
    }

    open fun onKeyboardShown(keyBoardHeight: Int) {}

    open fun onKeyboardHidden() {}

    /** Nothing is left to set up here: onCreate has already laid out the status bar. */
    fun initCommon() {}

    // Orientation hooks.

    open fun onOrientationChanged(orientation: Int) {}

    open fun onOrientationReset() {}

    // Paging state of list screens: a refresh (first page) or a next-page load in flight, and the
    // page to request. Screens use several names for the same state.

    private var refreshing = false
    private var loadingMore = false
    private var lastPage = false

    @set:JvmName("pageValue")
    var page = 1

    fun page() = page
    fun setPage(value: Int) { page = value }

    @set:JvmName("currentPageValue")
    var currentPage: Int
        get() = page
        set(value) { page = value }

    fun currentPage() = page
    fun setCurrentPage(value: Int) { page = value }
    fun updatePage(value: Int) { page = value }

    @set:JvmName("pageStateValue")
    var pageState: Int
        get() = page
        set(value) { page = value }

    fun setPageState(value: Int) { page = value }

    /** A refresh starts again from the first page. */
    fun startRefresh() {
        refreshing = true
        lastPage = false
        page = 1
    }

    fun startLoadMore() {
        loadingMore = true
    }

    /** Ends the request in flight and tells the screen through its hooks. */
    fun finishLoading() {
        refreshing = false
        loadingMore = false
        stopRefreshing()
        stopRefresh()
        onRefresh()
        onLoadEnd()
    }

    fun isRefreshing() = refreshing
    fun isLoadingMore() = loadingMore
    fun isLoading() = refreshing || loadingMore
    fun isRequesting() = loadingMore
    fun isLastPage() = lastPage
    fun setLastPage(value: Boolean) { lastPage = value }

    @get:JvmName("refreshPendingValue")
    val isRefreshPending: Boolean
        get() = refreshing

    @get:JvmName("retryPendingValue")
    val isRetryPending: Boolean
        get() = loadingMore

    fun isRefreshPending() = refreshing
    fun isRetryPending() = loadingMore
    fun requestRefresh() = startRefresh()
    fun requestRetry() = startLoadMore()
    fun runPendingActions() = finishLoading()
    fun showRefreshing() = startRefresh()
    fun showLoadingMore() = startLoadMore()
    fun showMoreLoading() = startLoadMore()
    fun hideLoadingMore() = finishLoading()

    open fun onRefresh() {}
    open fun stopRefreshing() {}
    open fun stopRefresh() {}
    open fun onLoadEnd() {}

    companion object {

        private val ids = AtomicInteger(1000)

        /** A number no other caller gets: request codes, Handler message ids. */
        fun nextRequestCode() = ids.incrementAndGet()

        // The other names callers use for nextRequestCode.
        fun nextId() = nextRequestCode()
        fun newId() = nextRequestCode()
        fun nextMessageWhat() = nextRequestCode()
        fun nextMessageId() = nextRequestCode()
        fun generateMessageId() = nextRequestCode()
        fun createMessageId() = nextRequestCode()
        fun obtainRequestCode() = nextRequestCode()
        fun generateRequestCode() = nextRequestCode()
        fun createRequestCode() = nextRequestCode()
        private val verifyCode = nextRequestCode()
        fun verifyRequestCode() = verifyCode
        fun payRequestCode() = nextRequestCode()
        fun editRequestCode() = nextRequestCode()
        fun inviterRequestCode() = nextRequestCode()
        fun countdownMessageWhat() = nextRequestCode()
        val messageWhatUpdate get() = nextRequestCode()
        val permissionRequestCode get() = nextRequestCode()


        // WGBaseActivity's stack helpers, reached through this class.
        fun finishActivity(actClass: Class<*>) = WGBaseActivity.finishActivity(actClass)
        fun finishAll() = WGBaseActivity.finishAll()
        fun finishAllExcept(actClass: Class<*>) = WGBaseActivity.finishOthers(actClass)
        fun backTo(actClass: Class<*>) = WGBaseActivity.finishAbove(actClass)
        fun backToActivity(actClass: Class<*>) = WGBaseActivity.finishAbove(actClass)
        fun SetTabHome(actClass: Class<*>) = WGBaseActivity.finishAbove(actClass)
        fun currentActivity(): Activity? = WGBaseActivity.topActivity
    }

    /** The id generator under the nested name some screens use. */
    object MessageIds {
        fun nextRequestCode() = BaseActivity.nextRequestCode()
        fun nextId() = BaseActivity.nextRequestCode()
        fun nextMessageId() = BaseActivity.nextRequestCode()
        fun newId() = BaseActivity.nextRequestCode()
        fun newRequestCode() = BaseActivity.nextRequestCode()
        fun generateRequestCode() = BaseActivity.nextRequestCode()
        fun imagePickRequestCode() = BaseActivity.nextRequestCode()
    }

    // Unqualified forms used inside subclasses.
    fun generateRequestCode() = nextRequestCode()
    fun newRequestCode() = nextRequestCode()
    fun generateMessageWhat() = nextRequestCode()
    fun newMessageWhat() = nextRequestCode()
}
