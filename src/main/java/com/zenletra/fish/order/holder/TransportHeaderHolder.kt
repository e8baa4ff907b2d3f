/*
 * Binds the header row of a transport list, putting comName in the title and nu after a fixed
 * label in the content line. FACTORY inflates item_transport_header under the parent through
 * ViewInflater.inflate2 and wraps the view in a holder.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.TransportInfo
import com.zenletra.fish.util.ViewInflater

class TransportHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(info: TransportInfo?) {
        // A null info leaves both views as they were, so a recycled holder keeps the previous
        // row's text.
        info?.let {
            itemView.findViewById<TextView>(R.id.item_tv_title).text = it.comName
            itemView.findViewById<TextView>(R.id.item_tv_content).text = "运单号：${it.nu}"
        }
    }

    companion object FACTORY {
        // The name TransportAdapter uses.
        fun create(parent: ViewGroup) = createTransportHeader(parent)

        fun createTransportHeader(parent: ViewGroup): TransportHeaderHolder {
            val view = ViewInflater.inflate2(parent, R.layout.item_transport_header)

            return TransportHeaderHolder(view)
        }
    }
}
