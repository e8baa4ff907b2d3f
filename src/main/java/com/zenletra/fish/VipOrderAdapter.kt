/*
 * Lists VIP orders, creating an empty-state row for the base class's empty type and an order row
 * otherwise.
 */
package com.zenletra.fish

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.VipOrderInfo

class VipOrderAdapter : BaseListAdapter<VipOrderInfo>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) {
            EmptyViewHolder.FACTORY.create(parent)
        } else {
            VipOrderViewHolder.create(parent)
        }
    }

    /**
     * Only order rows are bound; each maps position straight to `items[position]`.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is VipOrderViewHolder -> holder.bind(items[position])
        }
    }
}
