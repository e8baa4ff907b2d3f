/*
 * Covers the Mine tab, the settings screen and the about screen. The Mine fragment sits in a bare
 * FragmentActivity and shows the member's name, the invite code as ID and the unread message
 * count; its help and message entries open customer service and the message centre. The settings
 * test fills Glide's disk cache, clears it, flips the notification switch and logs out through a
 * confirmation dialog. The about test counts taps on the version label.
 */
package com.zenletra.fish.account

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.qiyukf.unicorn.api.Unicorn
import com.zenletra.fish.AppPrefs
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.home.AboutActivity
import com.zenletra.fish.home.LoginActivity
import com.zenletra.fish.message.MsgCenterActivity
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.mine.MineFragment
import com.zenletra.fish.mine.SettingActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MineTest : AppTest() {

    @Test
    fun mineTab() {
        val me = signIn(backend.addMember("13800000000", "小鱼"))
        backend.account().sendMessage(me.userId, "order", "发货通知", "您的订单已发货")
        backend.account().sendMessage(me.userId, "system", "公告", "新功能上线")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views can be read on the next
        // line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment.create()).commitNow()
        assertEquals("小鱼", host.view<TextView>(R.id.mine_tv_name).text.toString())
        assertEquals("ID：${me.inviteCode}", host.view<TextView>(R.id.mine_tv_id).text.toString())
        waitUntil { host.view<TextView>(R.id.mine_tv_msg_count).visibility == View.VISIBLE }
        // One order and one system message were sent unread, so the badge counts across types.
        assertEquals("2", host.view<TextView>(R.id.mine_tv_msg_count).text.toString())

        host.view<View>(R.id.mine_ly_help).performClick()
        assertNotNull(Unicorn.lastConsult)
        host.view<View>(R.id.mine_iv_msg).performClick()
        assertEquals(MsgCenterActivity::class.java.name, host.started()?.component?.className)
    }

    @Test
    fun settings() {
        val me = signIn()
        // The test then writes straight into the disk cache folder, which the screen measures.
        Glide.tearDown() // Glide is process-wide: one set up by an earlier test keeps that test's cache dir
        val cache = File(RuntimeEnvironment.getApplication().cacheDir, "image_manager_disk_cache").apply { mkdirs() }
        // 1024 * 1024 bytes is exactly 1 MiB, which the screen formats as 1.00 MB.
        File(cache, "a.0").writeBytes(ByteArray(1024 * 1024))
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("1.00 MB", screen.view<TextView>(R.id.setting_tv_cache).text.toString())
        screen.view<View>(R.id.setting_ly_cache).performClick()
        waitUntil { screen.view<TextView>(R.id.setting_tv_cache).text.toString() == "0.00 MB" }
        assertTrue(cache.listFiles().isNullOrEmpty())

        screen.view<View>(R.id.setting_switch).performClick()
        // The read uses true as its default, so false can only come from the switch having stored
        // it.
        assertFalse(AppPrefs.getBoolean(AppPrefs.notifyKey, true))

        screen.view<View>(R.id.setting_tv_logout).performClick()
        ShadowDialog.getLatestDialog().click("退出登录")
        waitUntil { !AccountManager.isLoggedIn() }
        // Logout also removes the session on the backend, not only the local login.
        assertFalse(backend.sessions.containsKey(me.token))
        waitUntil { screen.started()?.component?.className == LoginActivity::class.java.name }
    }

    @Test
    fun about() {
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val version = screen.view<TextView>(R.id.about_tv_version)
        assertTrue(version.text.startsWith("版本 V"))
        // Seven taps show no toast and the eighth shows the channel, so the threshold lies between
        // them.
        repeat(7) { version.performClick() }
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        version.performClick()
        assertEquals("channel: official", ShadowToast.getTextOfLatestToast())
    }
}
