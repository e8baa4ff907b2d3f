/*
 * Lists SubOrder entries on top of BaseListAdapter. The base class's emptyType gives an
 * empty-state row that shows a cart image. Every other row is a transport row, bound to its
 * SubOrder and given the shared click listener.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.SubOrder
import com.zenletra.fish.order.holder.OrderTransportHolder

class SubOrderAdapter : BaseListAdapter<SubOrder>() {
    private var clickListener: View.OnClickListener? = null

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) {
            EmptyViewHolder.FACTORY.create(parent)
        } else {
            OrderTransportHolder.factory.create(parent)
        }
    }

    /**
     * Any other holder type is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OrderTransportHolder -> {
                holder.bindTransport(items[position])
                // The listener is set again on every bind. A null listener therefore clears the
                // click handling on recycled rows.
                holder.setTransportClickListener(clickListener)
            }
            is EmptyViewHolder -> {
                // Set on each bind, so the empty view always shows the cart image, whatever it
                // showed before.
                holder.setEmptyImage(R.drawable.ic_empty_cart)
            }
            else -> {
            }
        }
    }
}
