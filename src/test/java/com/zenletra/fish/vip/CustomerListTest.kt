/*
 * Checks the fan list screen and its drill-downs, and the month filter that lists new members.
 * CustomerListActivity serves several modes. The intent picks the mode: a type extra selects
 * new-members mode, and an auth-id extra selects another member's fans. The tests seed an invite
 * tree with member levels, start the screen, and check the header counters and the rows against
 * that tree. The intents fired by taps are then reused to start the next screen, so the extras
 * flow from one screen to the next.
 */
package com.zenletra.fish.vip

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CustomerListTest : AppTest() {

    @Test
    fun customerLists() {
        val me = signInAt(20)
        val gold = backend.vip().invite(me, "金卡星粉", level = 10)
        gold.weiXin = "wx_gold"
        backend.vip().invite(me, "普通星粉", level = 0)
        // A second-level fan under gold should show only when drilling into gold, not in the
        // signed-in member's own list.
        backend.vip().invite(gold, "二级星粉", level = 10)
        val act = Robolectric.buildActivity(CustomerListActivity::class.java).setup().get()
        val list = act.view<RecyclerView>(R.id.vip_recycler_view)
        // Two rows is the counters header plus gold alone; the level-0 fan is not listed and is
        // only counted under "other".
        waitUntil { list.count() == 2 }
        val header = list.rowAt(0)
        // Total 2 counts both direct fans, member 1 counts the level-10 fan, and other 1 counts
        // the level-0 fan, while the second-level fan is counted in none of them.
        assertEquals("2", header.findViewById<TextView>(R.id.item_tv_total).text.toString())
        assertEquals("1", header.findViewById<TextView>(R.id.item_tv_member).text.toString())
        assertEquals("1", header.findViewById<TextView>(R.id.item_tv_other).text.toString())
        val row = list.rowAt(1)
        assertEquals("金卡星粉", row.findViewById<TextView>(R.id.item_tv_name).text.toString())
        assertEquals("普通VIP", row.findViewById<TextView>(R.id.item_tv_level).text.toString())

        // The WeChat id is copied from the row's fan record, which is why gold.weiXin is set
        // before the list loads.
        row.findViewById<View>(R.id.item_tv_wechat_copy).performClick()
        assertEquals("wx_gold", act.clipboardText())
        // Drill-down into the fan's own fans, and to the non-members.
        row.findViewById<View>(R.id.item_tv_group).performClick()
        val drill = act.started()!!
        assertEquals(gold.userId, drill.getLongExtra(UriRouter.getAuthIdKey(), 0))
        header.findViewById<View>(R.id.item_ly_other).performClick()
        // The non-members entry switches the list to type 4, passed under the same type key as the
        // new-members mode in the other test.
        assertEquals(4, act.started()!!.getIntExtra(UriRouter.getTypeKey(), 0))

        // Reusing the fired intent checks that the auth-id extra alone is enough to scope the list
        // and its title to gold's fans.
        val theirs = Robolectric.buildActivity(CustomerListActivity::class.java, drill).setup().get()
        val theirList = theirs.view<RecyclerView>(R.id.vip_recycler_view)
        waitUntil { theirList.count() == 2 }
        assertEquals("金卡星粉的星粉", theirs.view<TextView>(R.id.navigation_title).text.toString())
        assertEquals("二级星粉", theirList.rowAt(1).findViewById<TextView>(R.id.item_tv_name).text.toString())
    }

    @Test
    fun newMembersOfAPickedMonth() {
        val me = signInAt(10)
        // The 15th keeps the seeded date inside the same month wherever today falls, so it stays
        // in the picked month even on day 31.
        val lastYear = Calendar.getInstance().apply { add(Calendar.YEAR, -1); set(Calendar.DAY_OF_MONTH, 15) }
        backend.vip().invite(me, "今月会员", level = 10)
        backend.vip().invite(me, "去年会员", level = 10, memberDate = lastYear.timeInMillis)
        val intent = Intent(RuntimeEnvironment.getApplication(), CustomerListActivity::class.java)
                .putExtra(UriRouter.getTypeKey(), 3)
        val act = Robolectric.buildActivity(CustomerListActivity::class.java, intent).setup().get()
        // Only the member who joined this month is counted, since the other one joined a year
        // back.
        waitUntil { act.view<TextView>(R.id.vip_tv_count).text.toString() == "新增会员人数：1" }

        act.view<View>(R.id.vip_tv_month).performClick()
        val picker = ShadowDialog.getLatestDialog()
        val wheels = picker.wheels()
        wheels[0].value = lastYear.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so March comes back as 2, while the wheel is set to 3.
        wheels[1].value = lastYear.get(Calendar.MONTH) + 1
        picker.click("确定")
        val list = act.view<RecyclerView>(R.id.vip_recycler_view)
        // In this mode there is no header row, so the single row is the member who joined last
        // year.
        waitUntil { list.count() == 1 && list.rowAt(0).findViewById<TextView>(R.id.item_tv_name)?.text.toString() == "去年会员" }
        // The month label has to show the picked year and month in the yyyy年MM月 form after
        // confirming.
        assertEquals(SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(lastYear.time),
                act.view<TextView>(R.id.vip_tv_month).text.toString())
    }
}
