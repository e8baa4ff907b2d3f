/*
 * Exercises the profile-editing screens against the test backend: avatar upload, a phone change
 * split over a code-check screen and a bind screen, nickname and weiXin edits, and setting a pay
 * password on the on-screen keyboard. Each flow acts on views and waits for the backend's member
 * record to change. It then waits for AccountManager's cached account to match, so both server and
 * local state are checked. SMS codes are read back from the backend instead of being typed as
 * constants.
 */
package com.zenletra.fish.account

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.answerCrop
import com.zenletra.fish.answerPick
import com.zenletra.fish.mine.AccountActivity
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.mine.BindActivity
import com.zenletra.fish.mine.InviterActivity
import com.zenletra.fish.mine.NameActivity
import com.zenletra.fish.mine.PasswordActivity
import com.zenletra.fish.mine.PasswordCodeActivity
import com.zenletra.fish.mine.PhoneActivity
import com.zenletra.fish.widget.PasswordKeyboardView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import android.content.Intent
import java.time.Duration

class ProfileTest : AppTest() {

    @Test
    fun accountProfileAvatar() {
        val me = signIn(backend.addMember("13800000000", "小鱼"))
        // Both permissions are granted before the screen is built; the avatar row is tapped later
        // with no permission answer in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        assertEquals("小鱼", screen.view<TextView>(R.id.account_tv_name).text.toString())
        assertEquals("13800000000", screen.view<TextView>(R.id.account_tv_phone).text.toString())

        screen.view<View>(R.id.account_ly_avatar).performClick()
        screen.answerPick()
        // The backend must store these cropped bytes unchanged: the assertion below compares the
        // single stored file with the cropped file's contents.
        val cropped = screen.answerCrop(byteArrayOf(-1, -40, -1, 9, 9, 9))
        waitUntil { me.avatar != null }
        assertArrayEquals(cropped.readBytes(), backend.account().files.values.single())
        // The avatar URL ends with the stored file's key, which ties the member record to the
        // upload.
        assertEquals(true, me.avatar!!.endsWith(backend.account().files.keys.single()))
        waitUntil { AccountManager.account.avatar == me.avatar }

        screen.view<View>(R.id.account_ly_name).performClick()
        assertEquals(NameActivity::class.java.name, screen.started()?.component?.className)
    }

    @Test
    fun changePhoneInTwoSteps() {
        val me = signIn()
        val first = Robolectric.buildActivity(PhoneActivity::class.java).setup().get()
        first.view<View>(R.id.phone_tv_code).performClick()
        // Tapping the code button makes the backend record an SMS code for the current phone; that
        // code is read back and typed in.
        waitUntil { backend.account().smsCode("13800000000") != null }
        first.view<EditText>(R.id.phone_ed_code).setText(backend.account().smsCode("13800000000"))
        first.view<View>(R.id.phone_tv_next).performClick()
        // The first step does not change the phone. It only starts BindActivity, and its intent is
        // passed on as-is so the second screen gets whatever the first put in it.
        val next = first.started()!!
        assertEquals(BindActivity::class.java.name, next.component?.className)

        val second = Robolectric.buildActivity(BindActivity::class.java, next).setup().get()
        second.view<EditText>(R.id.bind_ed_phone).setText("13900000009")
        second.view<View>(R.id.bind_tv_code).performClick()
        waitUntil { backend.account().smsCode("13900000009") != null }
        second.view<EditText>(R.id.bind_ed_code).setText(backend.account().smsCode("13900000009"))
        second.view<View>(R.id.bind_tv_bind).performClick()
        // Both the backend record and the cached account must show the new number.
        waitUntil { me.mobile == "13900000009" }
        waitUntil { AccountManager.account.mobile == "13900000009" }
    }

    @Test
    fun nicknameAndWechatId() {
        val me = signIn()
        // Type 1 opens the screen for the nickname, as the saved nickName shows.
        val name = Robolectric.buildActivity(NameActivity::class.java, Intent().putExtra(UriRouter.getTypeKey(), 1)).setup().get()
        name.view<EditText>(R.id.item_ed_nickname).setText("鱼")
        // A one-character name leaves Save disabled; the three-character name below lets it save.
        assertFalse(name.view<View>(R.id.item_tv_save).isEnabled)
        name.view<EditText>(R.id.item_ed_nickname).setText("新名字")
        name.view<View>(R.id.item_tv_save).performClick()
        waitUntil { me.nickName == "新名字" }
        waitUntil { name.isFinishing }
        assertEquals("新名字", AccountManager.account.nickName)

        val inviter = Robolectric.buildActivity(InviterActivity::class.java).setup().get()
        // The second page holds the weiXin field. Idling the main looper runs the pager's pending
        // work before the EditText is looked up.
        inviter.view<ViewPager>(R.id.view_pager).currentItem = 1
        ShadowLooper.idleMainLooper()
        inviter.view<EditText>(R.id.item_ed_nickname).setText("wx_fish")
        inviter.view<View>(R.id.btn_submit).performClick()
        waitUntil { me.weiXin == "wx_fish" && AccountManager.account.weiXin == "wx_fish" }
    }

    /**
     * Presses one keyboard key per character, found by its label text; a missing key fails through
     * the !! operator.
     */
    private fun PasswordActivity.type(digits: String) {
        val keyboard = view<PasswordKeyboardView>(R.id.password_keyboard)
        digits.forEach { keyboard.withText(it.toString())!!.performClick() }
    }

    @Test
    fun payPassword() {
        val me = signIn()
        val first = Robolectric.buildActivity(PasswordCodeActivity::class.java).setup().get()
        // The phone is shown masked: of 13800000000 the first three and last four digits are kept
        // and the middle four are starred.
        assertEquals("138****0000", first.view<TextView>(R.id.password_tv_phone).text.toString())
        first.view<View>(R.id.password_tv_code).performClick()
        waitUntil { backend.account().smsCode("13800000000") != null }
        first.view<EditText>(R.id.password_ed_code).setText(backend.account().smsCode("13800000000"))
        first.view<View>(R.id.password_tv_btn).performClick()
        val next = first.started()!!

        val second = Robolectric.buildActivity(PasswordActivity::class.java, next).setup().get()
        second.type("246810")
        // 250 ms of looper time runs between the two entries, so delayed work queued after the
        // first full entry runs before the second is typed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        second.type("246811")
        second.view<View>(R.id.password_tv_btn).performClick()
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        // Six 删除 presses clear the six mismatched digits, so the next six are typed into the same
        // entry.
        repeat(6) { second.view<PasswordKeyboardView>(R.id.password_keyboard).withText("删除")!!.performClick() }
        second.type("246810")
        second.view<View>(R.id.password_tv_btn).performClick()
        // Only the matching pair 246810 is stored as the pay password.
        waitUntil { backend.account().payPassword(me.userId) == "246810" }
    }
}
