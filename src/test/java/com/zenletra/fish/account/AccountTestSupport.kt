package com.zenletra.fish.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.zenletra.stub.AccountRoutes
import com.zenletra.stub.Backend
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The stand-in's account state (SMS and WeChat codes, addresses, coupons, messages, files). */
fun Backend.account() = extras["account"] as AccountRoutes

/** Lays the list out on a tall screen so every row has a view, and returns the row at position. */
fun RecyclerView.rowAt(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The first view under root showing exactly this text. */
fun View.withText(text: String): View? {
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
    return null
}

fun Dialog.click(text: String) = window!!.decorView.withText(text)!!.performClick()

fun <T : View> Activity.view(id: Int): T = findViewById(id)

/** The next activity this one started, as Android would start it, or null. */
fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity

/** Answers the picker the activity opened (for a result) with a picture file, as the system picker would. */
fun Activity.answerPick(bytes: ByteArray = byteArrayOf(-1, -40, -1, 1, 2, 3)): File {
    val pick = shadowOf(this).nextStartedActivityForResult
    val file = File(cacheDir, "pick${System.nanoTime()}.jpg").apply { writeBytes(bytes) }
    shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    return file
}

/** Answers the uCrop screen the activity opened as UCropActivity does when the user confirms: the crop is
 *  written to the output Uri it was given, which comes back under UCrop.EXTRA_OUTPUT_URI. Returns that file. */
fun Activity.answerCrop(bytes: ByteArray): File {
    val crop = shadowOf(this).nextStartedActivityForResult
    assertEquals(UCropActivity::class.java.name, crop.intent.component?.className)
    val output = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
    val file = File(output.path!!).apply { parentFile?.mkdirs(); writeBytes(bytes) }
    shadowOf(this).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
    return file
}
