/*
 * Shows the price summary of an order. create inflates the layout, setCouponClickListener wires
 * the coupon row, and bindSettle formats the total, the fee and their difference from a
 * SettleInfo. Amounts arrive as whole hundredths and are divided by 100 before formatting.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.DpConverter
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.CouponInfo
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

class OrderSettleHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        // The name the adapters use for this companion.
        val factory: Companion get() = this

        fun create(parent: ViewGroup): OrderSettleHolder {
            return OrderSettleHolder(ViewInflater.inflate2(parent, R.layout.item_order_settle))
        }
    }

    fun setCouponClickListener(listener: View.OnClickListener?) {
        itemView.findViewById<LinearLayout>(R.id.item_ly_coupon).setOnClickListener(listener)
    }

    fun bindSettle(settle: SettleInfo?, coupon: CouponInfo?) {
        if (settle == null) return
        // Type 1 adds a 10 dp top margin. Other types leave the layout params as they are.
        if (settle.type == 1) {
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            params.topMargin = DpConverter.dpToPx(10, itemView.context)
            itemView.layoutParams = params
        }
        itemView.findViewById<TextView>(R.id.item_tv_total).text = "￥${PriceFormatter.defaultFormatter.format(settle
                .total / 100F)}"
        // The price is the total minus the fee. For example, total 12800 and fee 800 pass 120.0 to
        // defaultFormatter.
        itemView.findViewById<TextView>(R.id.item_tv_price).text = "￥${PriceFormatter.defaultFormatter.format((settle
                .total - settle.fee) / 100F)}"
        itemView.findViewById<TextView>(R.id.item_tv_fee).text = "￥${PriceFormatter.defaultFormatter.format(settle
                .fee / 100F)}"
    }
}
