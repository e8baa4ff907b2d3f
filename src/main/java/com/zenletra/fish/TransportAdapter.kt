/*
 * Shows a flat list that mixes TransportInfo header rows with TransportInfo.TransData detail rows.
 * The row type is chosen per element by its class. onBindViewHolder then casts the element back to
 * the class that matches its holder.
 */
package com.zenletra.fish

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.TransportInfo
import com.zenletra.fish.order.holder.TransportHeaderHolder
import com.zenletra.fish.order.holder.TransportItemHolder

class TransportAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only these two values are compared, so any other view type is treated as a data row.
     */
    private val typeTransport = 0x01
    private val typeTransData = 0x02

    /**
     * Nullable elements are accepted here. A null element gets the data row type, and the cast to
     * TransData fails when that row is bound.
     */
    private val items: MutableList<Any?> = ArrayList()

    /**
     * A null list clears all rows.
     */
    fun setItems(items: List<Any?>?) {
        this.items.clear()
        if (items != null) {
            this.items.addAll(items)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == typeTransport) {
            TransportHeaderHolder.FACTORY.create(parent)
        } else {
            TransportItemHolder.FACTORY.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TransportHeaderHolder -> holder.bind(items[position] as TransportInfo)
            is TransportItemHolder -> holder.bind(items[position] as TransportInfo.TransData)
            else -> {
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every element that is not a TransportInfo becomes a data row. The caller must therefore
        // put only TransData objects there.
        return if (items[position] is TransportInfo) {
            typeTransport
        } else {
            typeTransData
        }
    }
}
