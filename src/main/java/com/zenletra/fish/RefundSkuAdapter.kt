/*
 * Holds at most one RefundSkuInfo and shows it as a single RefundDetailHolder row. setData swaps
 * the value and rebinds, and the click listener is handed to the holder on each bind.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.RefundSkuInfo
import com.zenletra.fish.order.holder.RefundDetailHolder

/**
 * The refund detail screen's list: one detail of the refunded SKU once it has loaded.
 */
class RefundSkuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: View.OnClickListener? = null
    private var refundSkuInfo: RefundSkuInfo? = null

    fun setListener(listener: View.OnClickListener?) {
        this.listener = listener
    }

    fun setData(refundSkuInfo: RefundSkuInfo?) {
        this.refundSkuInfo = refundSkuInfo
        notifyDataSetChanged()
    }

    /**
     * Null data means an empty list, so no holder is created or bound until setData gives a value.
     */
    override fun getItemCount(): Int = if (refundSkuInfo == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RefundDetailHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = refundSkuInfo ?: return
        if (holder is RefundDetailHolder) {
            holder.setListener(listener)
            holder.bindRefund(info)
        }
    }
}
