/*
 * Builds on BaseListAdapter: setData replaces the list and addData appends pages of RefundSkuInfo.
 * The empty view type gets a placeholder holder, and each refund row is a RefundSkuHolder filled
 * by bindRefund.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.RefundSkuInfo
import com.zenletra.fish.order.holder.RefundSkuHolder

/**
 * The after-sale list: one row per refunded SKU. Rows are tagged with their RefundSkuInfo.
 */
class RefundListAdapter : BaseListAdapter<RefundSkuInfo>() {

    private var clickListener: View.OnClickListener? = null

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun setData(list: List<RefundSkuInfo>) = replaceItems(list)

    fun addData(list: List<RefundSkuInfo>) = appendItems(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) {
            EmptyViewHolder.FACTORY.create(parent)
        } else {
            RefundSkuHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty placeholder falls through unbound; only refund rows get the shared listener.
        if (holder is RefundSkuHolder) {
            holder.itemView.setOnClickListener(clickListener)
            holder.bindRefund(items[position])
        }
    }
}
