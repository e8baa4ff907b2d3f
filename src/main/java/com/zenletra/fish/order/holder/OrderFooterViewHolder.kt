/*
 * Draws the footer row of an order in a list from an OrderDetail: product count, paid amount,
 * optional total, and a set of action buttons. bind first hides every button and then shows only
 * those that the delivery status and order status call for. For unpaid orders it shows a countdown
 * on the pay button. Each button carries the OrderDetail as its tag, so the single listener from
 * setClickListeners learns both the action (from the view id) and the order.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.DpConverter
import com.zenletra.fish.R
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2
import com.zenletra.network.AppConfig

class OrderFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * One listener serves all six buttons. It tells them apart by view id and reads the order from
     * the tag that bind sets.
     */
    fun setClickListeners(listener: View.OnClickListener?) {
        itemView.findViewById<TextView>(R.id.item_tv_cancel).setOnClickListener(listener)
        itemView.findViewById<TextView>(R.id.item_tv_delete).setOnClickListener(listener)
        itemView.findViewById<TextView>(R.id.item_tv_comment).setOnClickListener(listener)
        itemView.findViewById<TextView>(R.id.item_tv_transport).setOnClickListener(listener)
        itemView.findViewById<TextView>(R.id.item_tv_pay).setOnClickListener(listener)
        itemView.findViewById<TextView>(R.id.item_tv_confirm).setOnClickListener(listener)
    }

    fun bind(orderDetail: OrderDetail?) {
        if (orderDetail != null) {
            // Tags are replaced on every bind, so a recycled row's buttons refer to the order now
            // shown.
            itemView.findViewById<TextView>(R.id.item_tv_cancel).setTag(orderDetail)
            itemView.findViewById<TextView>(R.id.item_tv_delete).setTag(orderDetail)
            itemView.findViewById<TextView>(R.id.item_tv_comment).setTag(orderDetail)
            itemView.findViewById<TextView>(R.id.item_tv_transport).setTag(orderDetail)
            itemView.findViewById<TextView>(R.id.item_tv_pay).setTag(orderDetail)
            itemView.findViewById<TextView>(R.id.item_tv_confirm).setTag(orderDetail)

            itemView.findViewById<TextView>(R.id.item_tv_sum).text = "共${orderDetail.productCount}件商品 合计："
            // Divides by 100 as a float, so 12345 becomes 123.45 before it is formatted.
            itemView.findViewById<TextView>(R.id.item_tv_price).text =
                "￥${PriceFormatter.priceFormat().format(orderDetail.payAmount / 100.0f)}"
            // The total row appears only for a positive totalAmount. Zero or a negative value
            // hides it.
            if (orderDetail.totalAmount > 0) {
                itemView.findViewById<LinearLayout>(R.id.item_ly_sum_total).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.item_tv_sum_total).text =
                    "￥${PriceFormatter.priceFormat().format(orderDetail.totalAmount / 100.0f)}"
            } else {
                itemView.findViewById<LinearLayout>(R.id.item_ly_sum_total).visibility = View.GONE
            }

            // Everything is hidden first because holders are recycled. Without this reset, buttons
            // shown for one order's status would remain on a row showing another status.
            itemView.findViewById<LinearLayout>(R.id.item_ly_operator).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_cancel).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_pay).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_delete).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_comment).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_transport).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_confirm).visibility = View.GONE

            // The comment-button check just below uses deliveryStatus on its own. So that button
            // can appear alongside any branch of the when, including statuses no branch matches.
            val orderStatus = OrderStatus.fromStatus(orderDetail.orderStatus)
            // A sub-order that is received and not yet commented offers the comment button.
            if (OrderStatus.fromStatus(orderDetail.deliveryStatus) == OrderStatus.SUCCESS) itemView.findViewById<TextView>(R.id.item_tv_comment).visibility = View.VISIBLE
            when (orderStatus) {
                OrderStatus.PAY -> {
                    itemView.findViewById<TextView>(R.id.item_tv_cancel).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.item_tv_pay).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.item_ly_operator).visibility = View.VISIBLE
                    // remaining time before the unpaid order expires
                    val timeLeft =
                        AppGlobals.accessor.sessionTimeout - (AppConfig.serverTime - orderDetail.countdownStart)
                    // Once time runs out, the pay button is hidden while cancel stays visible.
                    if (timeLeft > 0) {
                        itemView.findViewById<TextView>(R.id.item_tv_pay).text =
                            "付款 ${DateUtil.formatDuration(timeLeft)}"
                    } else {
                        itemView.findViewById<TextView>(R.id.item_tv_pay).visibility = View.GONE
                    }
                }
                OrderStatus.DELIVERY -> {
                    itemView.findViewById<TextView>(R.id.item_tv_transport).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.item_tv_confirm).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.item_ly_operator).visibility = View.VISIBLE
                }
                OrderStatus.SUCCESS,
                OrderStatus.COMMENTED -> {
                    itemView.findViewById<TextView>(R.id.item_tv_transport).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.item_ly_operator).visibility = View.VISIBLE
                }
                else -> {
                }
            }

            // The cast throws if the row's params are not RecyclerView.LayoutParams. When
            // canCancel is true, the operator row is hidden even if a branch above showed it, and
            // the bottom gap is removed. Otherwise the gap is set to 10dp. Reassigning
            // layoutParams makes the view apply the new margin.
            itemView.layoutParams = (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                if (!orderDetail.canCancel) {
                    bottomMargin = DpConverter.dpToPx(10, itemView.context)
                } else {
                    itemView.findViewById<LinearLayout>(R.id.item_ly_operator).visibility = View.GONE
                    bottomMargin = 0
                }
            }
        }
    }

    companion object Factory {
        // The name OrderListAdapter uses for this companion.
        val FACTORY: Factory get() = this

        fun create(parent: ViewGroup): OrderFooterViewHolder {
            val view = parent.inflate2(R.layout.item_order_footer)
            return OrderFooterViewHolder(view)
        }
    }
}
