/*
 * Draws the header row of an order in a list from an OrderHolderState. A non-empty hint selects a
 * count-and-hint line; otherwise the order name goes into the id line. A status title is added
 * when type is zero or more, and the total-number row is shown only when desc is non-empty.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.util.inflate2

class OrderHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(state: OrderHolderState?) {
        // A null state leaves every view as the previous bind left it.
        state?.let { holderState ->
            if (holderState.hint.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.item_tv_num).text =
                    "订单${holderState.count} ${holderState.hint}"
            } else {
                itemView.findViewById<TextView>(R.id.item_tv_id).text = "订单号 ${holderState.name}"
            }

            // A type of -1 or lower writes no status, so the status view keeps whatever text it
            // already had.
            if (holderState.type > -1) {
                val status = OrderStatus.fromStatus(holderState.type)
                itemView.findViewById<TextView>(R.id.item_tv_status).text = status.title
            }

            // Both branches set visibility, so a recycled row never keeps the total-number row
            // from an earlier order.
            if (holderState.desc.isNotEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.item_ly_id_all).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.item_tv_id_all).text = "总单号 ${holderState.desc}"
            } else {
                itemView.findViewById<LinearLayout>(R.id.item_ly_id_all).visibility = View.GONE
            }
        }
    }

    companion object Factory {
        // The name OrderListAdapter uses for this companion.
        val FACTORY: Factory get() = this

        fun create(parent: ViewGroup): OrderHeaderViewHolder {
            val view = parent.inflate2(R.layout.item_order_header)
            return OrderHeaderViewHolder(view)
        }
    }
}
