/*
 * Adapter for an order detail screen whose rows are a mixed list of objects. getItemViewType picks
 * a row kind from the runtime class of each item: OrderSubResp, String, OrderSku or OrderFee.
 * onCreateViewHolder turns that kind into a holder, and onBindViewHolder casts the item back to
 * the matching class. One click listener serves both the copy action on the order row and the
 * refund action on product rows.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.resp.OrderSubResp
import com.zenletra.fish.order.holder.FeeDetailViewHolder
import com.zenletra.fish.order.holder.OrderFee
import com.zenletra.fish.order.holder.OrderDetailViewHolder
import com.zenletra.fish.order.holder.OrderSkuHolder
import com.zenletra.fish.order.holder.OrderSku
import com.zenletra.fish.order.holder.OrderSubtitleHolder

class OrderDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var clickListener: View.OnClickListener? = null
    private val items = mutableListOf<Any>()
    private val typeSub = 1
    private val typeText = 2
    private val typeSku = 3
    private val typeFee = 4

    fun setClickListener(listener: View.OnClickListener?) {
        this.clickListener = listener
    }

    /**
     * Replaces the whole list. A null list clears it.
     */
    fun setItems(list: List<Any>?) {
        items.clear()
        list?.let {
            items.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == typeSub -> OrderDetailViewHolder.create(parent)
            viewType == typeText -> OrderSubtitleHolder.create(parent)
            viewType == typeSku -> OrderSkuHolder.create(parent)
            // Unknown view types fall back to a fee row holder.
            viewType == typeFee -> FeeDetailViewHolder.FACTORY.create(parent)
            else -> FeeDetailViewHolder.FACTORY.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OrderDetailViewHolder) {
            // The cast is safe only because getItemViewType gave this row typeSub; the type
            // mapping and these casts must be changed together.
            holder.bind(items[position] as OrderSubResp)
            holder.setCopyClickListener(clickListener)
        } else if (holder is OrderSubtitleHolder) {
            // Strings become subtitle rows; any other object reaching this holder would show its
            // toString text.
            holder.bindSubtitle(items[position].toString())
        } else if (holder is OrderSkuHolder) {
            holder.bindSku(items[position] as OrderSku)
            holder.setRefundClickListener(clickListener)
        } else if (holder is FeeDetailViewHolder) {
            holder.bind(items[position] as OrderFee)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            items[position] is OrderSubResp -> typeSub
            items[position] is String -> typeText
            items[position] is OrderSku -> typeSku
            // Items of any other class are reported as product rows.
            items[position] is OrderFee -> typeFee
            else -> typeSku
        }
    }
}
