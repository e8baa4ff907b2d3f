/*
 * Covers the launch screen's startup work and HomeActivity's tab bar. LaunchActivity loads the
 * backend config into AppGlobals and revalidates any stored token. After the splash it starts
 * HomeActivity and finishes, unless the config reports maintenance; then it shows the announcement
 * and stays. The home tests check that the tab at index 2 asks a signed-out user to log in and
 * shows the server's cart count on its badge.
 */
package com.zenletra.fish.home

import android.content.Intent
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.mine.AccountManager
import com.zenletra.stub.CoreRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import android.os.Looper

class LaunchTest : AppTest() {

    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()

    /**
     * 3100 ms of main looper time is enough to get past the splash in these tests.
     */
    private fun passSplash() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))

    @Test
    fun launchStoresConfigAndOpensHome() {
        val config = backend.extras["config"] as CoreRoutes.Config
        val activity = launch()
        waitUntil { AppGlobals.signKey() == config.signKey }
        // The config gives expireDate in seconds, and the accessor keeps it in milliseconds.
        assertEquals(config.expireDate * 1000, AppGlobals.accessor.sessionTimeout)
        assertEquals(config.flagPrefix, AppGlobals.accessor.imageBaseUrl)
        // The links name the port the backend runs on.
        assertEquals("http://127.0.0.1:${backend.port}/h5/invite", AppGlobals.accessor.getAppVersion())
        assertEquals("http://127.0.0.1:${backend.port}/h5/shop", AppGlobals.accessor.getDeviceToken())
        passSplash()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storedTokenIsRevalidated() {
        val member = signIn()
        // The nickname changes on the backend after sign-in, so the cached account only shows 新昵称
        // if launch fetches the member again.
        member.nickName = "新昵称"
        launch()
        waitUntil { AccountManager.account.nickName == "新昵称" }
        assertTrue(AccountManager.isLoggedIn())
    }

    @Test
    fun rejectedTokenLogsOut() {
        val member = signIn()
        // The backend forgets the token, so revalidation on launch fails and the app signs out.
        backend.logout(member.token!!)
        launch()
        waitUntil { !AccountManager.isLoggedIn() }
        assertNull(AccountManager.account.token)
    }

    @Test
    fun maintenanceAnnouncementStopsRouting() {
        val config = backend.extras["config"] as CoreRoutes.Config
        config.maintainStatus = true
        config.announcement = "系统维护中"
        val activity = launch()
        waitUntil { AppGlobals.isMaintaining() }
        passSplash()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("系统维护中", dialog.findViewById<TextView>(R.id.dialog_message).text.toString())
        // Maintenance blocks the move to HomeActivity: nothing is started and the launch screen
        // stays open.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun protectedTabAsksForLogin() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent()).setup().get()
        home.findViewById<TabLayout>(R.id.home_tab).getTabAt(2)!!.select()
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    @Test
    fun cartBadgeShowsServerCount() {
        signIn()
        // cartCount is a function, so the count the home screen fetches is 3.
        backend.cartCount = { 3 }
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent()).setup().get()
        val dot = home.findViewById<TabLayout>(R.id.home_tab).getTabAt(2)!!.customView!!.findViewById<TextView>(R.id.tab_tv_dot)
        waitUntil { dot.text.toString() == "3" }
    }
}
