package com.zenletra.fish.seller

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.stub.Backend
import com.zenletra.stub.SellerRoutes
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The stand-in's seller state (shops, products, templates, payments). */
fun Backend.seller() = extras["seller"] as SellerRoutes

fun <T : View> Activity.view(id: Int): T = findViewById(id)

/** The first view under this one showing exactly text. */
fun View.withText(text: String): View? {
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
    return null
}

fun View.all(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

/** Taps the view showing text in the dialog shown last. */
fun clickInDialog(text: String) {
    ShadowDialog.getLatestDialog().window!!.decorView.withText(text)!!.performClick()
}

/** Turns the wheels of the picker shown last to these positions and confirms. */
fun pick(vararg positions: Int) {
    val dialog: Dialog = ShadowDialog.getLatestDialog()
    val wheels = dialog.window!!.decorView.all().filterIsInstance<NumberPicker>()
    positions.forEachIndexed { i, p -> wheels[i].value = p }
    dialog.window!!.decorView.withText("确定")!!.performClick()
}

/** The next activity this one started, or null. */
fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity

/** Answers the image picker the activity opened (for a result) with a picture file. */
fun Activity.answerPick(): File {
    val pick = shadowOf(this).nextStartedActivityForResult
    val file = File(cacheDir, "pick${System.nanoTime()}.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, 1, 2, 3)) }
    shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    return file
}

/** Lays the list out on a tall screen so every row has a view, and returns the row at position. */
fun RecyclerView.rowAt(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Whether the dialog shown last is up and shows text. */
fun Activity.withDialog(text: String): Boolean =
        ShadowDialog.getLatestDialog()?.let { it.isShowing && it.window!!.decorView.withText(text) != null } ?: false

/** Lays the list out in a short window and scrolls to its last row, as a finger would. */
fun RecyclerView.scrollToEnd() {
    fun lay() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 200)
    }
    lay()
    scrollToPosition((adapter?.itemCount ?: 1) - 1)
    lay()
}
