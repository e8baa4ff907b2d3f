/*
 * Covers the real-name list and the add-real-name screen. The list test seeds two verified records
 * and loads them into AccountManager. It then makes the second record the default, deletes the
 * first through a confirm dialog and picks the remaining one, which comes back as the activity
 * result. The add test checks the screen's validation order (ID number, then both photos) and that
 * both uploaded photos end up on the saved record, in order.
 */
package com.zenletra.fish.account

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.answerCrop
import com.zenletra.fish.answerPick
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.mine.AuthActivity
import com.zenletra.fish.mine.AuthListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class RealNameTest : AppTest() {

    @Test
    fun realNameList() {
        val me = signIn()
        val first = backend.account().addVerified(me.userId, "张三", "110101199001011234", default = true)
        val second = backend.account().addVerified(me.userId, "李四", "110101199001015678")
        AccountManager.loadAuthList(null)
        // AccountManager's list is filled and checked in backend order before the screen is built,
        // and the rows are read right after without waiting.
        waitUntil { AccountManager.authList.map { it.authId } == listOf(first.id, second.id) }
        val screen = Robolectric.buildActivity(AuthListActivity::class.java).setup().get()
        val rows = screen.view<RecyclerView>(R.id.auth_recycler_view)
        assertEquals("李四", rows.rowAt(1).findViewById<TextView>(R.id.item_tv_name).text.toString())

        rows.rowAt(1).findViewById<View>(R.id.item_tv_default).performClick()
        waitUntil { second.defaultStatus == 1 }
        // Making the second record the default clears the old default.
        assertEquals(0, first.defaultStatus)

        rows.rowAt(0).findViewById<View>(R.id.item_tv_delete).performClick()
        // The right-hand dialog button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_right).performClick()
        waitUntil { rows.adapter?.itemCount == 1 }
        assertEquals(listOf(second), backend.account().verifiedOf(me.userId))

        rows.rowAt(0).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Tapping a row returns it as the pick: RESULT_OK, with the chosen record's id under the
        // auth id key.
        assertEquals(second.id, shadowOf(screen).resultIntent.getLongExtra(UriRouter.getAuthIdKey(), 0))
    }

    @Test
    fun addRealNameWithIdPhotos() {
        val me = signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        screen.view<EditText>(R.id.auth_ed_name).setText("王五")
        screen.view<View>(R.id.navigation_tv_right).performClick()
        // With a name but no ID number, the save is refused with this toast before any photo is
        // checked.
        assertEquals("请正确填写身份证号", ShadowToast.getTextOfLatestToast())
        // An 18-character number ending in X, which the later save accepts.
        screen.view<EditText>(R.id.auth_ed_id).setText("11010119900101901X")

        screen.view<View>(R.id.auth_ly_front).performClick()
        screen.answerPick(byteArrayOf(1, 1, 1))
        val front = screen.answerCrop(byteArrayOf(1, 1, 1, 1))
        waitUntil { backend.account().files.size == 1 }
        // The answer lands on the side picked last, so it must be in before the next pick.
        settle()
        screen.view<View>(R.id.navigation_tv_right).performClick()
        // Only the front photo is in, so the save is still refused.
        assertEquals("请上传身份证", ShadowToast.getTextOfLatestToast())

        screen.view<View>(R.id.auth_ly_back).performClick()
        screen.answerPick(byteArrayOf(2, 2, 2))
        val back = screen.answerCrop(byteArrayOf(2, 2, 2, 2))
        waitUntil { backend.account().files.size == 2 }
        settle()
        screen.view<View>(R.id.navigation_tv_right).performClick()
        waitUntil { screen.isFinishing }
        val record = backend.account().verifiedOf(me.userId).single()
        // This destructuring relies on the backend's files keeping upload order, front first.
        val (frontName, backName) = backend.account().files.keys.toList()
        assertEquals(listOf(front.readBytes().toList(), back.readBytes().toList()),
                backend.account().files.values.map { it.toList() })
        assertEquals("王五", record.name)
        assertEquals(true, record.positiveUrl.endsWith(frontName) && record.negativeUrl.endsWith(backName))
        // After the screen closes, the new record is also in AccountManager's list.
        assertEquals(1, AccountManager.authList.size)
    }
}
