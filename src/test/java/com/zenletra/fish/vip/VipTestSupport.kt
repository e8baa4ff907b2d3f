package com.zenletra.fish.vip

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.yalantis.ucrop.UCrop
import com.zenletra.fish.app.AppGlobals
import com.zenletra.stub.Backend
import com.zenletra.stub.CoreRoutes
import com.zenletra.stub.Member
import com.zenletra.stub.ProductRoutes
import com.zenletra.stub.ShopRoutes
import com.zenletra.stub.VipRoutes
import org.robolectric.Shadows.shadowOf
import java.io.File

fun Backend.vip() = extras["vip"] as VipRoutes

fun Backend.shop() = extras["shop"] as ShopRoutes

fun Backend.products() = extras["products"] as ProductRoutes.Catalogue

fun Backend.product(name: String) = products().products.values.first { it.name == name }

/** A member at this level, signed in on the app. */
fun com.zenletra.fish.AppTest.signInAt(level: Int, nickName: String = "小鱼"): Member {
    val m = backend.addMember("13800000000", nickName)
    m.level = level
    return signIn(m)
}

/** The sign key the launch screen stores from the init config. */
fun Backend.useConfigSignKey() = AppGlobals.accessor.setSignKey((extras["config"] as CoreRoutes.Config).signKey)

/** Lays the list out on a tall screen and returns the row at position. */
fun RecyclerView.rowAt(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 8000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun RecyclerView.count() = adapter?.itemCount ?: 0

/** Lays the list out in a short window and scrolls to its last row, as a finger would. */
fun RecyclerView.scrollToEnd() {
    fun lay() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 300)
    }
    lay()
    scrollToPosition(count() - 1)
    lay()
}

fun <T : View> Activity.view(id: Int): T = findViewById(id)

fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity

fun Activity.clipboardText(): String? =
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

/** A fragment shown in a bare activity, as the home pager shows its tabs. */
fun FragmentActivity.show(fragment: androidx.fragment.app.Fragment) {
    supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    @Suppress("DEPRECATION")
    fragment.userVisibleHint = true
}

/** Answers the picker the activity opened for a result with a file, as the system picker would. */
fun Activity.answerPick(name: String = "pick.jpg", bytes: ByteArray = byteArrayOf(-1, -40, -1, 1, 2, 3)): File {
    val pick = shadowOf(this).nextStartedActivityForResult
    val file = File(cacheDir, "${System.nanoTime()}$name").apply { writeBytes(bytes) }
    shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    return file
}

/** Answers the uCrop screen the activity opened as uCrop does: the cropped picture at its output. */
fun Activity.answerCrop(): Intent {
    val crop = shadowOf(this).nextStartedActivityForResult
    val output = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
    File(output.path!!).apply { parentFile?.mkdirs(); writeBytes(byteArrayOf(-1, -40, -1, 9, 9)) }
    shadowOf(this).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
    return crop.intent
}

/** The first view under root showing exactly this text. */
fun View.withText(text: String): View? {
    if (this is android.widget.TextView && this.text.toString() == text) return this
    if (this is android.view.ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
    return null
}

fun android.app.Dialog.click(text: String) = window!!.decorView.withText(text)!!.performClick()

fun android.app.Dialog.message() = findViewById<android.widget.TextView>(com.zenletra.fish.R.id.dialog_message).text.toString()

/** The number wheels of a picker dialog, in order. */
fun android.app.Dialog.wheels(): List<android.widget.NumberPicker> {
    val found = ArrayList<android.widget.NumberPicker>()
    fun collect(v: View) {
        if (v is android.widget.NumberPicker) found.add(v)
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
    }
    collect(window!!.decorView)
    return found
}
