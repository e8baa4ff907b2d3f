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
        waitUntil { AccountManager.authList.map { it.authId } == listOf(first.id, second.id) }
        val screen = Robolectric.buildActivity(AuthListActivity::class.java).setup().get()
        val rows = screen.view<RecyclerView>(R.id.auth_recycler_view)
        assertEquals("李四", rows.rowAt(1).findViewById<TextView>(R.id.item_tv_name).text.toString())

        rows.rowAt(1).findViewById<View>(R.id.item_tv_default).performClick()
        waitUntil { second.defaultStatus == 1 }
        assertEquals(0, first.defaultStatus)

        rows.rowAt(0).findViewById<View>(R.id.item_tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_right).performClick()
        waitUntil { rows.adapter?.itemCount == 1 }
        assertEquals(listOf(second), backend.account().verifiedOf(me.userId))

        rows.rowAt(0).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(second.id, shadowOf(screen).resultIntent.getLongExtra(UriRouter.getAuthIdKey(), 0))
    }

}
