/*
 * Main screen hosting four pages in a ViewPager, linked to a TabLayout with custom tab views.
 * onCreate builds the pager, routes any deep-link URI, switches tab from an intent extra and
 * checks for updates. While maintenance is on, it also shows a non-cancelable announcement that
 * exits the app. onNewIntent repeats the routing for the new intent. onResume and refreshCartCount
 * fetch the cart count for the cart tab's badge when the user is logged in. Leaving by back press
 * needs a second press within 3 seconds. backPressedOnce tracks the first press, and a delayed
 * handler message clears it.
 */
package com.zenletra.fish.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.zenletra.common.base.WGBaseActivity
import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.common.widget.ToastUtils
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MainPagerAdapter
import com.zenletra.fish.OrderApi
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.CartCountResp
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.update.UpdateManager
import com.zenletra.network.base.Empty
import kotlinx.android.synthetic.main.activity_home.*
import retrofit2.Call
import retrofit2.Response

/**
 * 首页
 * 包含Tabs页面：首页、会员中心、购物车、我的
 *
 */
class HomeActivity : BaseActivity() {

    private val TAG = "HomeActivity"
    /**
     * The order matches the pager positions 0 to 3, because handleTabIntent uses indexOf to pick
     * the page.
     */
    private val tabKeys = listOf("home", "vip", "cart", "mine")
    private val tabTitles = listOf("首页", "会员中心", "购物车", "我的")
    private val tabIcons = listOf(
            R.drawable.selector_tab_home,
            R.drawable.selector_tab_vip,
            R.drawable.selector_tab_cart,
            R.drawable.selector_tab_mine
    )
    /**
     * Message code that exitHandler uses to recognise the delayed back-press reset.
     */
    private val exitMessageWhat = BaseActivity.nextRequestCode()
    private var backPressedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setupViewPager()
        handleDeepLink()
        handleTabIntent()
        // The update check runs only when an UpdateManager instance already exists.
        UpdateManager.getInstanceOrNull()?.checkUpdate(this)

        if (AppGlobals.isMaintaining()) {
            val promptDlg = WGDialog(this)
            promptDlg.setTitle("公告")
            promptDlg.setMessage(AppGlobals.getAnnouncement() ?: "")
            promptDlg.setRightText("确定")
            promptDlg.setCancelable(false);
            // The dialog has only a right button, and its listener exits the app whatever button
            // is reported.
            promptDlg.setButtonListener(WGDialog.Item.RIGHT, ExitDialogListener())
            promptDlg.show()
        }
    }


    override fun onResume() {
        super.onResume()
        loadCartCount()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the intent is needed because handleDeepLink and handleTabIntent read intent
        // rather than the parameter.
        setIntent(intent)
        handleDeepLink()
        handleTabIntent()
    }

    override fun onDestroy() {
        super.onDestroy()
        UpdateManager.getInstanceOrNull()?.release()
        // Removes any pending reset message so the handler does not run after the screen is gone.
        exitHandler.removeCallbacksAndMessages(null)
    }

    override fun onBackPressed() {
        if (backPressedOnce) {
            AppGlobals.exitApp()
        } else {
            backPressedOnce = true
            ToastUtils.showText(this, "再按一次退出App")
            // A second press within 3000 ms exits the app. After that window the handler clears
            // the flag, and the next press starts the cycle again.
            exitHandler.sendEmptyMessageDelayed(exitMessageWhat, 3000)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this request code starts the download, and only when the first permission in the
        // result was granted.
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UpdateManager.getInstanceOrNull()?.startDownload()
            }
        }
    }

    /**
     * Pager positions for the tabs, matching the order of tabKeys.
     */
    private var homeIndex = 0
    private var vipIndex = 1
    private var cartIndex = 2
    private var mineIndex = 3

    private fun setupViewPager() {
        // With four pages, a limit of 3 keeps every other page alive while one is shown.
        home_pager.offscreenPageLimit = 3
        home_pager.adapter = MainPagerAdapter(supportFragmentManager, currentIcons.size)
        home_tab.setupWithViewPager(home_pager)
        // The range includes tabCount itself. For that index getTabAt returns null, so the
        // assignment is skipped and createTabView is not evaluated.
        for (i in 0..home_tab.tabCount) {
            home_tab.getTabAt(i)?.customView = createTabView(i)
        }
        home_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                // Jumps to the page without the smooth-scroll animation.
                home_pager.setCurrentItem(p0?.position ?: 0, false)
                // 除首页外的Tab需要登录
                if ((p0?.position ?: 0) > 0 && !AccountManager.isLoggedIn()) {
                    ToastUtils.showResId(this@HomeActivity, R.string.wg_login_tip)
                    LoginActivity.start(this@HomeActivity)
                    return
                }
            }
        })
        // Hides the underline indicator; the custom tab views show the selection instead.
        home_tab.setSelectedTabIndicatorHeight(0)
    }

    /**
     * Read by createTabView. The pager adapter's page count also comes from currentIcons.size.
     */
    private var currentTitles: List<String> = tabTitles
    private var currentIcons: List<Int> = tabIcons

    private fun createTabView(position: Int): View {
        val view = layoutInflater.inflate(R.layout.layout_tab_item, null)
        view.findViewById<ImageView>(R.id.tab_iv).setImageResource(currentIcons[position])
        view.findViewById<TextView>(R.id.tab_tv).text = currentTitles[position]
        return view
    }

    fun refreshCartCount() {
        loadCartCount()
    }

    private fun loadCartCount() {
        // Without a login no request is made, and the badge keeps whatever it last showed.
        if (!AccountManager.isLoggedIn()) {
            // not logged in.
            return
        }
        OrderApi.getService().countCartItems(Empty).enqueue(object : CommonCallback<CartCountResp>(this@HomeActivity) {
            override fun onSuccess(call: Call<CartCountResp>?, response: Response<CartCountResp>?) {
                // A missing body leaves the badge unchanged.
                val resp = response?.body() ?: return
                findViewById<TabLayout>(R.id.home_tab).getTabAt(cartIndex)?.customView?.apply {
                    val dotView = findViewById<TextView>(R.id.tab_tv_dot)
                    dotView?.apply {
                        // For example, a count of 3 shows "3", and a count of 0 or less hides the
                        // dot.
                        if (resp.count > 0) {
                            visibility = View.VISIBLE
                            text = resp.count.toString()
                        } else {
                            visibility = View.GONE
                        }
                    }
                }
            }
        })
    }

    private fun handleTabIntent() {
        val key = UriRouter.getTabNameKey()
        val tabName = intent.getStringExtra(key)
        val homePageName = UriRouter.getHomePage()
        val cartPageName = UriRouter.getCartPage()
        // A name of tabKeys switches to its tab. Any other or missing name leaves the current
        // page.
        when (tabName) {
            // The router's page names are compared first, so if one of them also equals a tabKeys
            // entry, the router branch decides the page.
            homePageName -> {
                home_pager.setCurrentItem(homeIndex)
            }
            cartPageName -> {
                home_pager.setCurrentItem(cartIndex)
            }
            in tabKeys -> home_pager.setCurrentItem(tabKeys.indexOf(tabName))
        }
    }

    private fun handleDeepLink() {
        // Returns without action when there is no intent or no data URI.
        val intent = intent ?: return
        val uri = intent.data ?: return
        UriRouter.openUri(this, uri)
    }

    @SuppressLint("HandlerLeak")
    private val exitHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == exitMessageWhat) {
                backPressedOnce = false
            }
        }
    }

    companion object {
        /**
         * Shared by all instances, and returned under both accessor names below.
         */
        private val permissionRequestCode = BaseActivity.nextRequestCode()

        fun getPermissionRequestCode(): Int {
            return permissionRequestCode
        }

        fun getStoragePermissionRequestCode() = permissionRequestCode

        /**
         * Casts context to Activity, so it throws if context is null or not an Activity.
         */
        fun start(context: Context?, tabName: String) = startWithTab(context as Activity, tabName)

        fun start(activity: Activity, uri: Uri?) = startWithUri(activity, uri)

        fun open(activity: Activity, tabName: String) = startWithTab(activity, tabName)

        fun launch(activity: Activity, tabName: String) = startWithTab(activity, tabName)

        /**
         * This String overload starts by tab name; only the Uri overload sets intent data.
         */
        fun startWithUri(activity: Activity, tabName: String) = startWithTab(activity, tabName)

        fun startWithTab(activity: Activity, tabName: String = UriRouter.getHomePage()) {
            Intent(activity, HomeActivity::class.java).apply {
                putExtra(UriRouter.getTabNameKey(), tabName)
                // CLEAR_TOP finishes any activities above an existing HomeActivity in the task.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(this)
            }
        }

        fun startWithUri(activity: Activity, uri: Uri? = null) {
            Intent(activity, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                if (uri != null) {
                    data = uri
                }
                activity.startActivity(this)
                // The fade transition is applied only when starting with a URI.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

        }
    }

    class ExitDialogListener : SwitchCallbacks.OnToggleListener {
        override fun onToggle(button: Int, checked: Boolean) {
            AppGlobals.exitApp()
        }

    }

}
