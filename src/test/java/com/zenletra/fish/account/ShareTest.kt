/*
 * Covers the share screen opened from AboutActivity: a product share, a live-room share and a shop
 * card. Each test calls a ShareActivity starter on the host, builds the intent the host started as
 * a ShareActivity and then works through the bottom-sheet dialog it shows. The product test checks
 * three things: the link carries the member's invite code, the circle option toasts when its
 * client is missing, and copying the link fills the clipboard and closes the screen. The other two
 * tests save a poster.
 */
package com.zenletra.fish.account

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.home.AboutActivity
import com.zenletra.fish.share.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class ShareTest : AppTest() {

    /** Taps 生成海报 and waits until the picture is saved (1500 ms after it is drawn) and the screen closes. */
    private fun savePoster(share: Activity) {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_ly_code).performClick()
        // Each check moves the main looper clock on by 100 ms, so the 1500 ms save delay passes
        // over repeated checks instead of in real time.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); share.isFinishing }
        assertEquals("图片保存成功，去分享", ShadowToast.getTextOfLatestToast())
    }

    /** Opens the share screen the host started (from Android 13 on no storage permission is asked). */
    private fun openShare(intent: Intent): ShareActivity =
            Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()

    @Test
    fun shareSheet() {
        // Each test signs in a level-10 member; for this member the fav option is visible.
        val me = signIn(backend.addMember("13800000000").also { it.level = 10 })
        val host = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val link = ShareActivity.buildItemUrl(false, 2001)
        ShareActivity.startShare(host, "好物", "好物推荐", link, "", "", 2001, 1999, 7)
        val share = openShare(host.started()!!)
        // The link built after signIn ends with the member's invite code as inviterId.
        assertTrue(link.endsWith("goodsDetail?itemId=2001&inviterId=${me.inviteCode}"))
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.share_ly_fav).visibility)

        sheet.findViewById<View>(R.id.share_ly_circle).performClick()
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast())
        sheet.findViewById<View>(R.id.share_ly_link).performClick()
        val clip = share.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clip.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(share.isFinishing)
    }

    @Test
    fun liveShareMode() {
        signIn(backend.addMember("13800000000").also { it.level = 10 })
        val host = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The cover comes from the local backend, so the poster has a real image to wait for.
        val cover = "http://127.0.0.1:${backend.port}/pic/cover.png"
        ShareActivity.ShareLauncher.launch(host, "晚间直播", 42, cover, "http://cdn/a.png", "主播", 2, "2024年01月01日20时00分")
        val intent = host.started()!!
        assertEquals("晚间直播", intent.getStringExtra("title"))
        // desc joins the anchor name, a fixed 直播中 and the time string with spaces.
        assertEquals("主播 直播中 2024年01月01日20时00分", intent.getStringExtra("desc"))
        assertTrue(intent.getStringExtra("link")!!.contains("/live?liveId=42&inviterId="))
        val share = openShare(intent)
        // A live room has no product to add to one's shop.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_ly_fav).visibility)
        // The poster waits for its cover, then is saved 1500 ms later.
        savePoster(share)
    }

    @Test
    fun shopCard() {
        signIn(backend.addMember("13800000000").also { it.level = 10 })
        val host = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        ShareActivity.startShopShare(host)
        val share = openShare(host.started()!!)
        savePoster(share)
    }
}
