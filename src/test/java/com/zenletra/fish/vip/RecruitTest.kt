/*
 * Drives the recruit screen in Robolectric against the test backend. An invited member follows a
 * routed link, sees an invitation row naming the inviter and a gold-card gift row, and buying from
 * the gift row moves on to settlement. A member already at level 10 who taps buy gets a toast and
 * nothing is started.
 */
package com.zenletra.fish.vip

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.order.SettleActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class RecruitTest : AppTest() {

    @Test
    fun recruitment() {
        val inviter = backend.addMember("13900000000", "邀请人")
        val me = backend.addMember("13800000000", "新人")
        me.inviter = inviter
        signIn(me)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The router is given a bare host activity so that the intent it starts can be read back
        // and replayed to build the real recruit screen.
        UriRouter.openUri(host, "fish://app?page=recruit")
        val link = host.started()!!
        assertEquals(RecruitActivity::class.java.name, link.component?.className)

        val act = Robolectric.buildActivity(RecruitActivity::class.java, link).setup().get()
        val list = act.view<RecyclerView>(R.id.vip_recycler_view)
        // Rows arrive asynchronously from the backend, so the test polls for both before reading
        // them.
        waitUntil { list.count() == 2 }
        assertEquals("邀请人 邀你开启全球自选之旅", list.rowAt(0).findViewById<TextView>(R.id.item_tv_nickname).text.toString())
        assertEquals("金卡会员礼包", list.rowAt(1).findViewById<TextView>(R.id.item_tv_title).text.toString())
        list.rowAt(1).findViewById<View>(R.id.item_tv_buy).performClick()
        waitUntil { act.started()?.component?.className == SettleActivity::class.java.name }
    }

    @Test
    fun goldMembersAreNotRecruitedAgain() {
        // A level-10 member is treated by the screen as already holding the membership.
        signInAt(10)
        val act = Robolectric.buildActivity(RecruitActivity::class.java).setup().get()
        val list = act.view<RecyclerView>(R.id.vip_recycler_view)
        waitUntil { list.count() == 2 }
        list.rowAt(1).findViewById<View>(R.id.item_tv_buy).performClick()
        assertEquals("您已经是会员", ShadowToast.getTextOfLatestToast())
        // Pending work is run before the check, so a late start would still show up as a non-null
        // intent.
        settle()
        assertEquals(null, act.started())
    }
}
