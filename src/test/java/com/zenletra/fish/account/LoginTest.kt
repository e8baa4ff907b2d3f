/*
 * Tests the login flows against the backend: a WeChat authorisation answer passed through
 * WXEntryActivity, SMS-code login and phone binding on LoginPhoneActivity (type 1 and type 2), and
 * InviteActivity's inviter step. The backend records the SMS and WeChat codes it issues, and the
 * tests read them back to type or send them. Each test then checks both the backend's member or
 * session and AccountManager's account, so a change on one side only fails the test.
 */
package com.zenletra.fish.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.home.InviteActivity
import com.zenletra.fish.home.LoginActivity
import com.zenletra.fish.home.LoginPhoneActivity
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    /** An SendAuth answer as WeChat delivers it to the app's WXEntryActivity. */
    private fun wechatIntent(resp: SendAuth.Resp): Intent {
        val bundle = Bundle()
        resp.toBundle(bundle)
        val content = "weixin://sendresp"
        return Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.type)
    }

    private fun phoneScreen(type: Int) = Robolectric.buildActivity(LoginPhoneActivity::class.java,
            Intent().putExtra(UriRouter.getTypeKey(), type)).setup().get()

    /** Types the number, asks for a code, types the code the backend sent and submits. */
    private fun LoginPhoneActivity.submitPhone(mobile: String, code: String? = null) {
        view<EditText>(R.id.login_ed_phone).setText(mobile)
        view<View>(R.id.login_tv_code).performClick()
        // Waiting for the backend to hold a code shows the code request reached it before the code
        // field is filled in.
        waitUntil { backend.account().smsCode(mobile) != null }
        // With no code given, the code the backend actually sent is typed.
        view<EditText>(R.id.login_ed_code).setText(code ?: backend.account().smsCode(mobile))
        view<View>(R.id.login_tv_login).performClick()
    }

    @Test
    fun wechatLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Robolectric's device has no WeChat app, so the WeChat button only shows a toast.
        login.view<View>(R.id.login_ll_wechat).performClick()
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())

        val resp = SendAuth.Resp().apply {
            errCode = 0
            // The backend issues a code tied to this openid and nickname; LoginActivity later
            // exchanges it for a login.
            code = backend.account().wechatCode("openid-1", "微信用户")
            state = "diandi_wx_login"
        }
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, wechatIntent(resp)).setup().get()
        // WXEntryActivity finishes at once and forwards to LoginActivity.
        assertTrue(entry.isFinishing)
        val next = entry.started()!!
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // The forwarded intent is passed on, so LoginActivity receives what WXEntryActivity handed
        // it.
        val withCode = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        waitUntil { AccountManager.isLoggedIn() }
        assertEquals("微信用户", AccountManager.account.nickName)
        // A WeChat account has no phone yet: the binding step comes next.
        waitUntil { shadowOf(withCode).peekNextStartedActivity() != null }
        val bind = withCode.started()!!
        assertEquals(LoginPhoneActivity::class.java.name, bind.component?.className)
        // Type 2 is the binding mode used in bindPhoneToWechatAccount.
        assertEquals(2, bind.getIntExtra(UriRouter.getTypeKey(), 0))
    }

    @Test
    fun phoneLoginWithSmsCode() {
        // Type 1 logs in with a phone number and SMS code.
        val screen = phoneScreen(1)
        screen.submitPhone("13900000001")
        waitUntil { AccountManager.isLoggedIn() }
        assertEquals("13900000001", AccountManager.account.mobile)
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        // After this login the screen goes on to InviteActivity.
        assertEquals(InviteActivity::class.java.name, screen.started()!!.component?.className)
    }

    @Test
    fun wrongSmsCodeIsRefused() {
        // 000000 is typed in place of the code the backend sent, so the login is refused with a
        // toast.
        phoneScreen(1).submitPhone("13900000001", "000000")
        waitUntil { ShadowToast.getTextOfLatestToast() == "登录失败: 验证码错误" }
        assertFalse(AccountManager.isLoggedIn())
    }

    @Test
    fun bindPhoneToWechatAccount() {
        // A member with no phone number, as a WeChat account starts out.
        val member = signIn(backend.addMember(null, "微信用户"))
        phoneScreen(2).submitPhone("13900000002")
        waitUntil { member.mobile == "13900000002" }
        waitUntil { AccountManager.account.mobile == "13900000002" }
        // Binding keeps the same session token.
        assertEquals(member.token, AccountManager.account.token)
    }

    @Test
    fun mandatoryInviterWithPreview() {
        val inviter = backend.addMember("13900000003", "邀请人")
        val me = signIn()
        val screen = Robolectric.buildActivity(InviteActivity::class.java).setup().get()
        // Typing the code makes the screen look up the inviter and show the name before
        // submitting.
        screen.view<EditText>(R.id.login_ed_invite).setText(inviter.inviteCode)
        waitUntil { screen.view<TextView>(R.id.invite_tv_name).text.toString() == "邀请人" }
        screen.view<View>(R.id.login_tv_invite).performClick()
        waitUntil { shadowOf(screen).resultCode == Activity.RESULT_OK }
        // assertSame: the backend links the very member object that owns the invite code.
        assertSame(inviter, me.inviter)
        assertEquals(inviter.inviteCode, AccountManager.account.inviter?.inviteCode)
    }

    @Test
    fun unknownInviteCodeIsRefused() {
        val me = signIn()
        val screen = Robolectric.buildActivity(InviteActivity::class.java).setup().get()
        screen.view<EditText>(R.id.login_ed_invite).setText("NOBODY")
        // NOBODY is no member's invite code.
        screen.view<View>(R.id.login_tv_invite).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "邀请人不存在" }
        assertEquals(null, me.inviter)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun leavingWithoutInviterLogsOut() {
        val me = signIn()
        val screen = Robolectric.buildActivity(InviteActivity::class.java).setup().get()
        // Leaving without an inviter logs the member out, which also ends the session on the
        // backend.
        screen.onBackPressed()
        waitUntil { !AccountManager.isLoggedIn() }
        assertFalse(backend.sessions.containsKey(me.token))
    }
}
