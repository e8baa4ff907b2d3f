package com.zenletra.fish.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.TypeToken
import com.zenletra.fish.http.entity.bean.PayInfo
import com.zenletra.network.JsonHelper
import com.zenletra.stub.AccountRoutes
import com.zenletra.stub.Member
import com.zenletra.stub.OrderRoutes
import com.zenletra.stub.ProductRoutes
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// What the order tests share: the backend areas they read and the screen helpers.

val AppTest.orders get() = backend.extras["orders"] as OrderRoutes
val AppTest.catalogue get() = backend.extras["products"] as ProductRoutes.Catalogue
val AppTest.account get() = backend.extras["account"] as AccountRoutes

fun AppTest.product(name: String) = catalogue.products.values.first { it.name == name }

/** The first SKU of the seeded product of this name. */
fun AppTest.sku(name: String) = product(name).skus[0]

fun AppTest.homeAddress(m: Member) = account.addAddress(m.userId, "王小鱼", "13800000000", "浙江省", "杭州市", "西湖区",
        "文三路1号", default = true)

/** Puts a SKU in the member's cart as the product page's add-to-cart would. */
fun AppTest.addToCart(m: Member, skuId: Long, amount: Int): OrderRoutes.CartLine =
        OrderRoutes.CartLine(backend.newId(), m.userId, skuId, amount, System.currentTimeMillis()).also { orders.carts.add(it) }

/** The Alipay and WeChat SDK permissions PayHelper asks for. */
fun grantPayPermissions() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

/** Lays the screen out tall enough for every list row; the shown views with this id, top first. */
fun Activity.views(id: Int): List<View> {
    val root = window.decorView
    root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 720, 6000)
    return root.views(id)
}

/** The shown views with this id under this view (as last laid out). */
fun View.views(id: Int): List<View> {
    val found = ArrayList<View>()
    fun walk(v: View) {
        if (v.id == id && v.isShown) found.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(this)
    return found
}

/** The order list's page of this tab (the pager keeps several pages laid out side by side). */
fun OrderListActivity.page(tab: Int): View {
    views(R.id.view_pager)
    return supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$tab")!!.requireView()
}

/** The list row (a RecyclerView child) whose item_tv_title reads title. */
fun Activity.row(title: String): View = views(R.id.item_tv_title).first { (it as TextView).text.toString() == title }.row()

/** The list row (a RecyclerView child) holding this view. */
fun View.row(): View {
    var v: View = this
    while (v.parent !is RecyclerView) v = v.parent as View
    return v
}

/** A payment request for the order, as the pay and submit calls hand it to the app. */
fun AppTest.payInfoOf(order: OrderRoutes.Order): PayInfo = JsonHelper.fromJson(backend.gson.toJson(mapOf(
        "flag" to 0, "payString" to "", "payType" to order.payType, "success" to true,
        "mainOrder" to orders.orderJson(order))), object : TypeToken<PayInfo>() {})!!

/** The next screen the activity started (waiting for network answers that start it). */
fun AppTest.nextIntent(from: Activity): Intent {
    var next: Intent? = null
    waitUntil { shadowOf(from).nextStartedActivity?.also { next = it } != null }
    return next!!
}

/** Starts the screen an intent names, as Android would. */
fun open(intent: Intent): Activity {
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

fun Activity.texts(id: Int): List<String> = views(id).map { (it as TextView).text.toString() }

fun Activity.click(id: Int, index: Int = 0) {
    views(id)[index].performClick()
}
