package com.zenletra.fish.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.stub.AccountRoutes
import com.zenletra.stub.Backend
import org.robolectric.Shadows.shadowOf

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
