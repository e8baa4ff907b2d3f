/*
 * Tests CommentListActivity, which a local open helper starts with the product id as the prodId
 * extra. The first test switches to the bad-comments tab, then reports the one comment shown
 * through the action sheet and expects the backend to record the report. The second test adds
 * comments and lowers the page size to check that the list loads more as it scrolls.
 */
package com.zenletra.fish.products

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.prod.CommentListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CommentListTest : AppTest() {

    private fun open(id: Long) = Robolectric.buildActivity(CommentListActivity::class.java,
            Intent().putExtra("prodId", id)).setup().get()

    @Test
    fun commentListFiltersByTabAndReportsAComment() {
        val cat = backend.catalogue()
        val cream = cat.named("保湿面霜")
        val act = open(cream.id)
        val list = act.findViewById<RecyclerView>(R.id.comment_recycler_view)
        // The cream starts with three comments, the same count the product detail test expects.
        waitUntil { list.count() == 3 }

        act.findViewById<View>(R.id.comment_tv_bad).performClick()
        waitUntil { list.count() == 1 }
        val row = list.row(0)
        assertEquals("用了过敏", row.findViewById<TextView>(R.id.item_tv_content).text.toString())
        assertEquals(true, act.findViewById<View>(R.id.comment_tv_bad).isSelected)

        row.findViewById<View>(R.id.item_iv_more).performClick()
        // The first entry of the action sheet is the report action. The wait below checks that the
        // backend recorded the report against this comment's id.
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.action_sheet_ly).getChildAt(0).performClick()
        waitUntil { cat.reports.size == 1 }
        assertEquals(cat.comments.first { it.content == "用了过敏" }.id, cat.reports[0].commentId)
        waitUntil { ShadowToast.getTextOfLatestToast() == "举报成功" }
    }

    @Test
    fun commentListLoadsMorePagesAsItScrolls() {
        val cat = backend.catalogue()
        val cream = cat.named("保湿面霜")
        // The three added comments raise the total from three to six. At four per page, the first
        // load shows four, and scrolling to the end loads the remaining two, for 6.
        repeat(3) { cat.addComment(cream.id, cream.skus[0].id, null, "买家$it", 1, "好评$it") }
        cat.itemsPerPage = 4
        val list = open(cream.id).findViewById<RecyclerView>(R.id.comment_recycler_view)
        waitUntil { list.count() >= 4 }
        list.scrollToEnd()
        waitUntil { list.count() == 6 }
    }
}
