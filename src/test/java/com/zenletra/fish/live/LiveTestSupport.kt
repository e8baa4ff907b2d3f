package com.zenletra.fish.live

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.LiveProd
import com.zenletra.stub.AccountRoutes
import com.zenletra.stub.Backend
import com.zenletra.stub.LiveRoutes
import com.zenletra.stub.ProductRoutes
import com.zenletra.stub.SellerRoutes
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The stand-in's live state. */
fun Backend.live() = extras["live"] as LiveRoutes

fun Backend.catalogue() = extras["products"] as ProductRoutes.Catalogue

/** Gives the member a real name, as the real-name screen would. */
fun Backend.verify(userId: Long) {
    (extras["seller"] as SellerRoutes).identities[userId] = "张三" to "11010119900101123X"
}

/** A product of the catalogue as the product picker leaves it in ProdPool. */
fun ProductRoutes.Product.asLiveProd() = LiveProd(id, name, picUrls.first(), itemType, createTime, marketPrice,
        memberPrice, showPrice, 0, sellNum, null, true, createTime, null, storageNum, false)

fun grantLivePermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun <T : View> Activity.view(id: Int): T = findViewById(id)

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

fun dialogShows(text: String): Boolean =
        ShadowDialog.getLatestDialog()?.let { it.isShowing && it.window!!.decorView.withText(text) != null } ?: false

/** Turns the wheels of the picker shown last to these positions and confirms. */
fun pick(vararg positions: Int) {
    val dialog: Dialog = ShadowDialog.getLatestDialog()
    val wheels = dialog.window!!.decorView.all().filterIsInstance<NumberPicker>()
    positions.forEachIndexed { i, p -> wheels[i].value = p }
    dialog.window!!.decorView.withText("确定")!!.performClick()
}

/** Every activity this one started since the last call, oldest first. */
fun Activity.startedAll(): List<Intent> = generateSequence { shadowOf(this).nextStartedActivity }.toList()

fun Activity.startedClasses(): List<String> = startedAll().mapNotNull { it.component?.className }

/** What the stand-in's upload received under the path it answered. */
fun Backend.uploaded(path: String) = (extras["account"] as AccountRoutes).files[path.substringAfterLast('/')]

/** Lays the list out on a tall screen so every row has a view, and returns the row at position. */
fun RecyclerView.rowAt(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Runs the main looper's clock forward, as time passing on the device. */
fun advance(ms: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

/**
 * A live-area test: the app's room singletons (chat group, IM listeners, stream player) start
 * clear, as they would in a new process.
 */
abstract class LiveTest : com.zenletra.fish.AppTest() {
    @org.junit.After
    fun leaveRooms() {
        com.zenletra.fish.LiveIMManager.instance().release()
        com.zenletra.fish.LiveChatManager.instance().leave()
        com.zenletra.fish.LivePlayer.instance().release()
    }
}
