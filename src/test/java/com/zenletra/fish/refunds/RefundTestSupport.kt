package com.zenletra.fish.refunds

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.stub.AccountRoutes
import com.zenletra.stub.Backend
import com.zenletra.stub.Member
import com.zenletra.stub.OrderRoutes
import com.zenletra.stub.ProductRoutes
import com.zenletra.stub.RefundRoutes
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The stand-in's refunds. */
fun Backend.refunds() = extras["refunds"] as RefundRoutes

fun Backend.orders() = extras["orders"] as OrderRoutes

/**
 * An order of the member for count of a seeded product (one sub-order, one line), paid, and shipped
 * unless shipped is false.
 */
fun Backend.boughtOrder(me: Member, shipped: Boolean = true, count: Int = 1, product: String = "氨基酸洁面乳"): OrderRoutes.Order {
    val account = extras["account"] as AccountRoutes
    val address = account.addressesOf(me.userId).firstOrNull()
            ?: account.addAddress(me.userId, "王小鱼", "13800000000", "浙江省", "杭州市", "西湖区", "文三路1号", default = true)
    val sku = (extras["products"] as ProductRoutes.Catalogue).products.values.first { it.name == product }.skus[0]
    val order = orders().place(me, address.id, sku.id to count)
    orders().markPaid(order.orderNo)
    if (shipped) orders().ship(order.orderNo)
    return order
}

/** An activity to start the app's screens from, as the screen before them would. */
fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** Starts the screen the activity just opened, with the intent it opened it with. */
fun <T : Activity> Activity.follow(cls: Class<T>, forResult: Boolean = false): T {
    val intent: Intent = if (forResult) shadowOf(this).nextStartedActivityForResult.intent else shadowOf(this).nextStartedActivity
    check(intent.component?.className == cls.name) { "started ${intent.component?.className}" }
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Lays the list out on a tall screen so every row has a view, and returns the row at position. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun RecyclerView.count() = adapter?.itemCount ?: 0

/** The first view under this one showing exactly this text. */
fun View.withText(text: String): View? {
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
    return null
}

fun Dialog.click(text: String) = window!!.decorView.withText(text)!!.performClick()

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Lays the list out in a short window and scrolls to its last row, as a finger would. */
fun RecyclerView.scrollToEnd() {
    fun lay() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 200)
    }
    lay()
    scrollToPosition(count() - 1)
    lay()
}
