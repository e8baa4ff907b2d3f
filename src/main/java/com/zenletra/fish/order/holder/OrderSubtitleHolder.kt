/*
 * Shows a single line of text in a RecyclerView list. create inflates the subtitle layout, and
 * bindSubtitle writes the given string into it. A null string leaves the text empty.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.util.ViewInflater

class OrderSubtitleHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup): OrderSubtitleHolder {
            return OrderSubtitleHolder(ViewInflater.inflate2(parent, R.layout.item_order_subtitle))
        }
    }

    fun bindSubtitle(subtitle: String?) {
        itemView.findViewById<TextView>(R.id.item_tv_subtitle).text = subtitle
    }
}
