/*
 * Shows a payment choice row with two options in a RecyclerView list. create inflates the item
 * layout, and setPayClickListener gives one listener to both option rows, so that listener must
 * tell the options apart by the view that was clicked. setPaySelection then swaps the selected and
 * unselected icons between the two options.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.util.ViewInflater

class OrderPayHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        // The name the adapters use for this companion.
        val factory: Companion get() = this

        fun create(parent: ViewGroup): OrderPayHolder {
            return OrderPayHolder(ViewInflater.inflate2(parent, R.layout.item_order_pay))
        }
    }

    fun setPayClickListener(listener: View.OnClickListener?) {
        itemView.findViewById<LinearLayout>(R.id.item_ly_pay_wechat).setOnClickListener(listener)
        itemView.findViewById<LinearLayout>(R.id.item_ly_pay_ali).setOnClickListener(listener)
    }

    fun setPaySelection(amount: Long, selection: Int) {
        // Selection 1 marks item_iv_pay_ali as selected and 2 marks item_iv_pay_wechat. Any other
        // value leaves both icons as the last call set them.
        when (selection) {
            1 -> {
                itemView.findViewById<ImageView>(R.id.item_iv_pay_ali).setImageResource(R.drawable.ic_selected)
                itemView.findViewById<ImageView>(R.id.item_iv_pay_wechat).setImageResource(R.drawable.ic_unselected)
            }
            2 -> {
                itemView.findViewById<ImageView>(R.id.item_iv_pay_wechat).setImageResource(R.drawable.ic_selected)
                itemView.findViewById<ImageView>(R.id.item_iv_pay_ali).setImageResource(R.drawable.ic_unselected)
            }
        }
    }
}
