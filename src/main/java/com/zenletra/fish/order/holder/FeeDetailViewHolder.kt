/*
 * Fills the fee-detail block of an order from an OrderAmounts value, formats each amount as yuan
 * with PriceFormatter, and hides the coupon and date rows when their source amounts are zero or
 * less. A null item leaves the view untouched.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

class FeeDetailViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: OrderAmounts?) {
        if (item != null) {
            // Amounts are held in cents and divided by 100f before formatting, so 2550 is
            // formatted from 25.5 and shown after the ￥ sign.
            itemView.findViewById<TextView>(R.id.item_tv_fee).text = "￥" + PriceFormatter.defaultFormatter.format(item.goodsAmount / 100f)
            itemView.findViewById<TextView>(R.id.item_tv_coupon).text = "-" + "￥" + PriceFormatter.defaultFormatter.format(item.freightAmount / 100f)
            itemView.findViewById<LinearLayout>(R.id.item_ly_coupon).visibility =
                if (item.freightAmount > 0) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_total).text = "￥" + PriceFormatter.defaultFormatter.format(item.discountAmount / 100f)
            itemView.findViewById<TextView>(R.id.item_tv_total_price).text = "￥" + PriceFormatter.defaultFormatter.format(item.payAmount / 100f)
            // The date row is shown only for a positive value; zero or a negative value hides it
            // without clearing the old date text.
            if (item.couponAmount > 0) {
                itemView.findViewById<TextView>(R.id.item_tv_date).text = DateUtil.formatMonthDay(item.couponAmount)
                itemView.findViewById<LinearLayout>(R.id.item_ly_date).visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.item_ly_date).visibility = View.GONE
            }
        }
    }

    class Factory {
        fun create(viewGroup: ViewGroup): FeeDetailViewHolder {
            val view = ViewInflater.inflate(viewGroup, R.layout.item_order_fee_detail)
            return FeeDetailViewHolder(view)
        }
    }

    companion object {
        val FACTORY:Factory = Factory()
    }

}
