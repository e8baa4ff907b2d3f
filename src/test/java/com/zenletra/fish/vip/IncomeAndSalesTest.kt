package com.zenletra.fish.vip

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.push.RouterKeys
import com.zenletra.fish.vip.widget.EarningListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Checks the income summary, the sales summary and the list for one income code. Two sales are
 * seeded: an ordinary one at the current time, and a gift one at a fixed instant well in the past.
 * The day and month figures therefore pick up only the first sale, while the totals add both. The
 * detail list is chosen by a tab-name extra, and its title comes from the server.
 */
class IncomeAndSalesTest : AppTest() {

    @Test
    fun incomeAndSales() {
        val me = signInAt(10)
        val buyer = backend.vip().invite(me, "买家")
        // Price 19900 and income 2000 in hundredths, shown later as 199.00 and 20.00.
        backend.vip().recordSale(me, buyer, backend.product("保湿面霜").id, 19900, 2000)
        backend.vip().recordSale(me, buyer, backend.product("金卡会员礼包").id, 39900, 8000, gift = true,
                time = 1_500_000_000_000L)

        val income = Robolectric.buildActivity(EarningActivity::class.java).setup().get()
        // 20.00 plus 80.00 gives the 100.00 total; today and month show only the 20.00 from the
        // current sale.
        waitUntil { income.view<TextView>(R.id.earning_tv_total).text.toString() == "100.00" }
        assertEquals("20.00", income.view<TextView>(R.id.earning_tv_today).text.toString())
        assertEquals("20.00", income.view<TextView>(R.id.earning_tv_month).text.toString())
        val rows = income.view<RecyclerView>(R.id.earning_recycler_view)
        assertEquals("销售收益", rows.rowAt(0).findViewById<TextView>(R.id.item_tv_title).text.toString())
        // The second row groups the gift-package income, so its total is the 80.00 from the gift
        // sale alone.
        assertEquals("80.00", rows.rowAt(1).findViewById<TextView>(R.id.item_tv_total).text.toString())

        val sales = Robolectric.buildActivity(SalesActivity::class.java).setup().get()
        // The sales total adds both prices, 199.00 plus 399.00 equals 598.00, while the month
        // shows only the current 199.00.
        waitUntil { sales.view<TextView>(R.id.sales_tv_total).text.toString() == "598.00" }
        assertEquals("199.00", sales.view<TextView>(R.id.sales_tv_month).text.toString())

        // The income of one code, titled by the server.
        val intent = Intent(RuntimeEnvironment.getApplication(), EarningListActivity::class.java)
                .putExtra(RouterKeys.KEY_TAB_NAME, "sale")
        val list = Robolectric.buildActivity(EarningListActivity::class.java, intent).setup().get()
        waitUntil { list.view<TextView>(R.id.navigation_title).text.toString() == "销售收益" }
        val detail = list.view<RecyclerView>(R.id.earning_recycler_view)
        assertEquals("保湿面霜", detail.rowAt(0).findViewById<TextView>(R.id.item_tv_title).text.toString())
        // The "sale" list holds only the ordinary sale, showing its 20.00 income under the product
        // name.
        assertEquals("20.00", detail.rowAt(0).findViewById<TextView>(R.id.item_tv_total).text.toString())
    }
}
