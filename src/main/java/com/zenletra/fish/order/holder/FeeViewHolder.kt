/*
 * Shows the short order-total block: the item count inside the label plus two formatted amounts,
 * built by FACTORY from item_order_fee. A null item leaves the last bound values in place.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

class FeeViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: OrderAmounts?) {
        if (item != null) {
            // The label wraps the count in fixed text, so an itemCount of 3 yields 订单3总计.
            itemView.findViewById<TextView>(R.id.item_tv_total_label).text = "订单" + item.itemCount + "总计"
            itemView.findViewById<TextView>(R.id.item_tv_total).text = "￥" + PriceFormatter.defaultFormatter.format(item.discountAmount / 100f)
            // goodsAmount is also in cents and is divided by 100f like the total above.
            itemView.findViewById<TextView>(R.id.item_tv_fee).text = "￥" + PriceFormatter.defaultFormatter.format(item.goodsAmount / 100f)
        }
    }

    class Factory {
        fun create(viewGroup: ViewGroup): FeeViewHolder {
            val view = ViewInflater.inflate(viewGroup, R.layout.item_order_fee)
            return FeeViewHolder(view)
        }
    }

    companion object {
        val FACTORY:Factory = Factory()
    }

}
