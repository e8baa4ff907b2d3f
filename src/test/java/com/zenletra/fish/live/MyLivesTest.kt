/*
 * Opens LiveMineListActivity, whose ViewPager holds one LiveMineFragment per status, each found by
 * its "live_status" argument. The first test checks the live and reserve tabs and that a reserved
 * row opens its detail. The second checks that applying without a real name shows a dialog. From
 * there the OCR screen's result leads on to the apply screen.
 */
package com.zenletra.fish.live

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zenletra.fish.R
import com.zenletra.fish.verify.WGIdCardOcrActivity
import com.zenletra.stub.LiveRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** My lives in three tabs, and the apply button's identity check. */
class MyLivesTest : LiveTest() {

    /**
     * Waits until a fragment for this status exists and has a view, since a tab's page may not be
     * created until the pager reaches it.
     */
    private fun LiveMineListActivity.page(status: Int): View {
        fun find() = supportFragmentManager.fragments.filterIsInstance<LiveMineFragment>()
                .firstOrNull { it.arguments!!.getInt("live_status") == status }?.view
        waitUntil { find() != null }
        return find()!!
    }

    @Test
    fun myLives() {
        val me = signIn()
        backend.live().addLive(me, "正在直播", LiveRoutes.LIVE)
        backend.live().addLive(me, "上周回放", LiveRoutes.END)
        val coming = backend.live().addLive(me, "下周预告", LiveRoutes.RESERVE)
        val mine = Robolectric.buildActivity(LiveMineListActivity::class.java).setup().get()
        val live = mine.page(LiveRoutes.LIVE).findViewById<RecyclerView>(R.id.live_mine_recycler)
        waitUntil { live.adapter!!.itemCount == 1 }

        // Moving to index 2 brings the reserve tab's page into existence before it is looked up.
        mine.view<ViewPager>(R.id.view_pager).currentItem = 2
        val reserve = mine.page(LiveRoutes.RESERVE).findViewById<RecyclerView>(R.id.live_mine_recycler)
        waitUntil { reserve.adapter!!.itemCount == 1 }
        // The apply button is hidden on the reserve tab.
        assertEquals(View.GONE, mine.view<View>(R.id.live_tv_apply).visibility)
        reserve.rowAt(0).performClick()
        // last() takes the newest intent, which is the one started by the row tap.
        val opened = mine.startedAll().last()
        assertEquals(LiveDetailActivity::class.java.name, opened.component!!.className)
        // The detail screen receives the live id under the plain key "liveId".
        assertEquals(coming.id, opened.getLongExtra("liveId", 0))
    }

    @Test
    fun applyingNeedsRealName() {
        signIn()
        val mine = Robolectric.buildActivity(LiveMineListActivity::class.java).setup().get()
        // With no lives, the live tab shows its empty view, and tapping it starts an application.
        val empty = mine.page(LiveRoutes.LIVE).findViewById<View>(R.id.ll_nodata_show)
        waitUntil { empty.visibility == View.VISIBLE }
        empty.performClick()
        // Nothing starts until the real-name dialog is answered.
        waitUntil { dialogShows("您尚未进行实名认证") }
        assertTrue(mine.startedAll().isEmpty())
        clickInDialog("去认证")
        val verify = shadowOf(mine).nextStartedActivityForResult
        val ocr = Robolectric.buildActivity(WGIdCardOcrActivity::class.java, verify.intent).setup().get()
        ocr.view<EditText>(R.id.ocr_ed_name).setText("张三")
        ocr.view<EditText>(R.id.ocr_ed_id_card).setText("11010119900101123X")
        ocr.view<View>(R.id.ocr_tv_submit).performClick()
        waitUntil { ocr.isFinishing }
        // Handing back the OCR screen's result lets the list go on to LiveApplyActivity.
        shadowOf(mine).receiveResult(verify.intent, shadowOf(ocr).resultCode, shadowOf(ocr).resultIntent)
        assertTrue(mine.startedClasses().contains(LiveApplyActivity::class.java.name))
    }
}
