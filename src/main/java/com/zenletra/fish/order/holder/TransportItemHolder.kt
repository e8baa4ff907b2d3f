/*
 * Binds one tracking step of a transport list and styles it by isFirst. The first step hides the
 * connecting line above its dot and uses a dark dot with darker text. Every other step shows the
 * line and uses gray throughout. The three text colours are resolved once, when the holder is
 * built, and FACTORY inflates item_transport under the parent and wraps it.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenletra.fish.getColorCompat
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.TransportInfo
import com.zenletra.fish.util.ViewInflater

class TransportItemHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val blackColor = itemView.context.getColorCompat(R.color.wg_color_text_black)
    private val mediumColor = itemView.context.getColorCompat(R.color.wg_color_text_medium)
    private val lightColor = itemView.context.getColorCompat(R.color.wg_color_text_light)

    fun bind(data: TransportInfo.TransData?) {
        // A null step leaves the row as it was last bound.
        data?.run {
            // Both branches set the line visibility, the dot and both text colours, so a holder
            // recycled between a first row and a later row carries no stale style.
            if (isFirst) {
                itemView.findViewById<ImageView>(R.id.item_line_top).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.item_dot).setImageResource(R.drawable.shape_dot_black_gray)
                itemView.findViewById<TextView>(R.id.item_tv_title).setTextColor(blackColor)
                itemView.findViewById<TextView>(R.id.item_tv_content).setTextColor(mediumColor)
            } else {
                itemView.findViewById<ImageView>(R.id.item_line_top).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.item_dot).setImageResource(R.drawable.shape_dot_gray)
                itemView.findViewById<TextView>(R.id.item_tv_title).setTextColor(lightColor)
                itemView.findViewById<TextView>(R.id.item_tv_content).setTextColor(lightColor)
            }
            // Inside run, context and time resolve to the TransData properties, since ViewHolder
            // has no member by those names.
            itemView.findViewById<TextView>(R.id.item_tv_title).text = context
            itemView.findViewById<TextView>(R.id.item_tv_content).text = time
        }
    }

    companion object FACTORY {
        // The name TransportAdapter uses.
        fun create(parent: ViewGroup) = createTransportItem(parent)

        fun createTransportItem(parent: ViewGroup): TransportItemHolder {
            val view = ViewInflater.inflate2(parent, R.layout.item_transport)

            return TransportItemHolder(view)
        }
    }
}
