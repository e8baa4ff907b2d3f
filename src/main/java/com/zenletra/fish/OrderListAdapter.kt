/*
 * Adapter for a paged order list built from mixed objects: OrderHeader, OrderSku and OrderFooter
 * items, told apart by their runtime class. When the list is empty it reports one row and shows an
 * empty-order placeholder. getItemCount records that in showingEmpty, and getItemViewType reads
 * it, so the count must be asked for before any view type. setItems replaces the data, appendItems
 * adds the next page, and one click listener serves refund and footer actions.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.order.holder.OrderFooter
import com.zenletra.fish.order.holder.OrderFooterViewHolder
import com.zenletra.fish.order.holder.OrderHeaderViewHolder
import com.zenletra.fish.order.holder.OrderHeader
import com.zenletra.fish.order.holder.OrderSkuHolder
import com.zenletra.fish.order.holder.OrderSku

class OrderListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var clickListener: View.OnClickListener? = null
    private val items = mutableListOf<Any>()
    private var showingEmpty = false
    private var loaded = false
    private val typeHeader = 1
    private val typeSku = 2
    private val typeFooter = 3
    private val typeEmpty = 4

    fun setClickListener(listener: View.OnClickListener?) {
        this.clickListener = listener
    }

    /**
     * A null list still clears the rows and refreshes.
     */
    fun setItems(list: List<Any>?) {
        loaded = true
        items.clear()
        list?.let {
            items.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun appendItems(list: List<Any>?) {
        // A null page changes nothing and does not redraw.
        list?.let {
            items.addAll(it)
            notifyDataSetChanged()
        }
    }

    /**
     * Redraws every row; the order list calls it once a second so the pay countdown moves.
     */
    fun notifyEmpty() = notifyDataSetChanged()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == typeEmpty -> EmptyViewHolder.FACTORY.create(parent)
            viewType == typeHeader -> OrderHeaderViewHolder.FACTORY.create(parent)
            viewType == typeSku -> OrderSkuHolder.create(parent)
            viewType == typeFooter -> OrderFooterViewHolder.FACTORY.create(parent)
            else -> OrderSkuHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmptyViewHolder) {
            holder.setEmptyImage(R.drawable.ic_empty_order)
            holder.setEmptyText("您暂时还没有订单哦~")
        } else if (holder is OrderHeaderViewHolder) {
            holder.bind(items[position] as OrderHeader)
        } else if (holder is OrderSkuHolder) {
            holder.bindSku(items[position] as OrderSku)
            holder.setRefundClickListener(clickListener)
        } else if (holder is OrderFooterViewHolder) {
            holder.bind(items[position] as OrderFooter)
            holder.setClickListeners(clickListener)
        }
    }

    override fun getItemCount(): Int {
        var count = items.size
        // Reset on every call so the flag follows the current list and does not keep an old empty
        // state.
        showingEmpty = false
        // an empty list shows a single placeholder row
        if (count <= 0) {
            count++
            showingEmpty = true
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Checked first because an empty items list has no index 0; the placeholder row stands
            // alone.
            position == 0 && showingEmpty -> typeEmpty
            items[position] is OrderHeader -> typeHeader
            items[position] is OrderSku -> typeSku
            items[position] is OrderFooter -> typeFooter
            else -> typeSku
        }
    }
}
