/*
 * Tests the member's coupon screens and claiming a coupon on a product page. Coupons are given to
 * the member in the backend from its coupon list, then read back through CouponListActivity's
 * three pages, each a CouponListFragment chosen by its query flag. Lists are checked by laying
 * them out with rowAt and reading row views. Paging is checked with 12 coupons against a first
 * load of 10: a scroll to the end fetches the rest, and a pull-to-refresh goes back to 10.
 */
package com.zenletra.fish.account

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.flexbox.FlexboxLayout
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.pull
import com.zenletra.fish.UriRouter
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.mine.coupon.CouponListActivity
import com.zenletra.fish.mine.coupon.CouponListFragment
import com.zenletra.fish.mine.vouchers.VouchersListActivity
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.products.catalogue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CouponTest : AppTest() {

    /**
     * All three fragments must be attached before one is picked by the query flag in its
     * arguments; the tests read flag 1 as the usable page and 3 as the expired one.
     */
    private fun CouponListActivity.page(queryFlag: Int): RecyclerView {
        waitUntil { supportFragmentManager.fragments.size == 3 }
        val page = supportFragmentManager.fragments.filterIsInstance<CouponListFragment>()
                .first { it.arguments?.getInt(UriRouter.getTypeKey()) == queryFlag }
        return page.view!!.findViewById(R.id.coupon_recycler_view)
    }

    /**
     * The list is laid out, scrolled to its last item, then laid out again, so the scroll is
     * applied in a layout pass before the test waits for the next page.
     */
    private fun RecyclerView.scrollToEnd(height: Int = 200) {
        fun lay() {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, height)
        }
        lay()
        scrollToPosition(adapter!!.itemCount - 1)
        lay()
    }

    @Test
    fun myCoupons() {
        val me = signIn()
        val account = backend.account()
        // Two different coupons are given; the assertions below expect one on the usable page and
        // one on the expired page.
        account.giveCoupon(me.userId, account.coupons[0])
        account.giveCoupon(me.userId, account.coupons[3])
        val screen = Robolectric.buildActivity(CouponListActivity::class.java).setup().get()
        val usable = screen.page(1)
        waitUntil { usable.adapter?.itemCount == 1 }
        val row = usable.rowAt(0)
        assertEquals("全场通用券", row.findViewById<TextView>(R.id.item_tv_title).text.toString())
        assertEquals("满100可用", row.findViewById<TextView>(R.id.item_tv_condition).text.toString())
        assertEquals("去使用", row.findViewById<TextView>(R.id.item_tv_btn).text.toString())
        // The use button leads to HomeActivity.
        row.findViewById<View>(R.id.item_tv_btn).performClick()
        assertEquals(HomeActivity::class.java.name, screen.started()?.component?.className)

        val expired = screen.page(3)
        waitUntil { expired.adapter?.itemCount == 1 }
        // Expired rows hide the use button.
        assertEquals(View.GONE, expired.rowAt(0).findViewById<View>(R.id.item_tv_btn).visibility)

        val vouchers = Robolectric.buildActivity(VouchersListActivity::class.java).setup().get()
        assertEquals("我的提货券", vouchers.view<TextView>(R.id.navigation_title).text.toString())
        assertEquals(3, vouchers.view<ViewPager>(R.id.view_pager).adapter?.count)
    }

    @Test
    fun couponPagesLoadOnScrollAndRefreshRestartsAtFirstPage() {
        val me = signIn()
        val account = backend.account()
        // 12 coupons: the first load shows 10, and scrolling to the end must add the remaining 2.
        repeat(12) { account.giveCoupon(me.userId, account.coupons[0]) }
        val screen = Robolectric.buildActivity(CouponListActivity::class.java).setup().get()
        val list = screen.page(1)
        waitUntil { list.adapter?.itemCount == 10 }
        list.scrollToEnd()
        waitUntil { list.adapter?.itemCount == 12 }

        val swipe = list.parent as SwipeRefreshLayout
        // pull runs the refresh listener directly; a refresh reloads from the first page, so the
        // count drops back to 10 and the spinner stops.
        swipe.pull()
        waitUntil { list.adapter?.itemCount == 10 && !swipe.isRefreshing }
    }

    /** The next page loads at the end of the list also when several rows show at once. */
    @Test
    fun couponPagesLoadWhenManyRowsShow() {
        val me = signIn()
        val account = backend.account()
        repeat(12) { account.giveCoupon(me.userId, account.coupons[0]) }
        val list = Robolectric.buildActivity(CouponListActivity::class.java).setup().get().page(1)
        waitUntil { list.adapter?.itemCount == 10 }
        // At 900 px many rows fit on screen, so the end is reached with fewer scroll steps than at
        // the default height of 200.
        list.scrollToEnd(900)
        waitUntil { list.adapter?.itemCount == 12 }
    }

    @Test
    fun claimCouponOnProductPage() {
        val me = signIn()
        // Any product in the backend's catalogue will do; the first key is used.
        val item = backend.catalogue().products.keys.first()
        val act = Robolectric.buildActivity(ProductionActivity::class.java, Intent().putExtra("prodId", item)).setup().get()
        // The header row is looked up again on each call because every rowAt lays the list out
        // anew and the row may be rebound.
        fun header() = act.findViewById<RecyclerView>(R.id.prod_recycler_view).rowAt(0)
        // The header's flexbox holds one label per coupon offered and fills in only when the
        // coupons have loaded, so the test waits for 2.
        waitUntil { header().findViewById<FlexboxLayout>(R.id.prod_fl).childCount == 2 }
        assertEquals("满100减10", (header().findViewById<FlexboxLayout>(R.id.prod_fl).getChildAt(0) as TextView).text.toString())

        // Tapping the coupon area opens a dialog that lists the coupons with a claim button on
        // each row.
        header().findViewById<View>(R.id.prod_ly_coupon).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.dialog_recycler_view)
        val claim = list.rowAt(0).findViewById<TextView>(R.id.item_tv_btn)
        assertEquals("领取", claim.text.toString())
        claim.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "领取成功" }
        // The backend must now hold exactly one coupon for this member, the first one in its list.
        assertEquals(backend.account().coupons[0], backend.account().memberCoupons.single { it.memberId == me.userId }.coupon)
        // After the claim, row 0 shows the claimed mark.
        assertEquals(View.VISIBLE, list.rowAt(0).findViewById<View>(R.id.item_iv_get).visibility)
    }
}
