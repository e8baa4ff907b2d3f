/*
 * Lists OrderRefund entries on top of BaseListAdapter. The base class's emptyType selects an
 * empty-state row, and every other type gets a refund row. Only refund rows are bound. Each one
 * gets the shared click listener on its whole view and its refund at the same position in items.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.OrderRefund
import com.zenletra.fish.order.holder.OrderRefundHolder

class OrderRefundAdapter : BaseListAdapter<OrderRefund>() {

    private var clickListener: View.OnClickListener? = null

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) {
            EmptyViewHolder.FACTORY.create(parent)
        } else {
            OrderRefundHolder.factory.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OrderRefundHolder) {
            // Every row shares one listener, so the listener itself must work out which refund was
            // clicked.
            holder.itemView.setOnClickListener(clickListener)
            holder.bindRefund(items[position])
        }
    }
}
