/*
 * Checks publishing a goods comment from the order list. The openComment helper takes a placed
 * order through paid, shipped and received on the backend. It then follows the comment button on
 * the first tab of OrderListActivity into the comment screen. A rated text of at least two
 * characters is saved to the catalogue and the screen finishes with RESULT_OK. A one-character
 * text is refused with a toast, and nothing is saved.
 */
package com.zenletra.fish.order

import android.app.Activity
import android.widget.EditText
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.stub.OrderRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CommentPublishTest : AppTest() {

    /** A received order's comment button in my orders opens the comment screen. */
    private fun openComment(): Pair<OrderRoutes.Order, Activity> {
        val m = signIn()
        val order = orders.place(m, homeAddress(m).id, sku("氨基酸洁面乳").id to 1)
        orders.markPaid(order.orderNo)
        orders.ship(order.orderNo)
        orders.receive(order.orderNo)
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        waitUntil { list.page(0).views(R.id.item_tv_comment).isNotEmpty() }
        list.page(0).views(R.id.item_tv_comment)[0].performClick()
        // The list starts the comment screen, so the test opens it from the intent the list
        // produced, once that intent exists.
        val publish = open(nextIntent(list))
        waitUntil { publish.views(R.id.item_ed_comment).isNotEmpty() }
        return order to publish
    }

    /** Rate and write, publish; the goods get the comment and the order counts as commented. */
    @Test
    fun commentPublishing() {
        val (order, publish) = openComment()
        publish.click(R.id.item_tv_normal)
        (publish.views(R.id.item_ed_comment)[0] as EditText).setText("洗得很干净")
        publish.click(R.id.navigation_tv_right)
        waitUntil { publish.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(publish).resultCode)
        val comment = catalogue.comments.last()
        // The normal rating chosen above is stored as comment type 2.
        assertEquals("洗得很干净" to 2, comment.content to comment.type)
        assertEquals(OrderRoutes.COMMENTED, orders.orderStatus(order))
    }

    @Test
    fun shortCommentIsRefused() {
        val (_, publish) = openComment()
        val comments = catalogue.comments.size
        (publish.views(R.id.item_ed_comment)[0] as EditText).setText("好")
        publish.click(R.id.navigation_tv_right)
        settle()
        assertEquals("最少填写两个字噢~", ShadowToast.getTextOfLatestToast())
        assertEquals(comments, catalogue.comments.size)
        assertTrue(!publish.isFinishing)
    }
}
