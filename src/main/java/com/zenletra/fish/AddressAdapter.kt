/*
 * Binds AddressInfo rows, or an empty-state prompt with an add-address button, on top of
 * BaseListAdapter, which supplies items and the emptyType view type.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.AddressInfo

class AddressAdapter : BaseListAdapter<AddressInfo>() {

    private var clickListener: View.OnClickListener? = null

    /**
     * Holders receive the listener only in onBindViewHolder, so rows already bound do not see a
     * change until they are rebound. Set it before the data arrives.
     */
    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AddressViewHolder -> {
                holder.setClickListener(clickListener)
                holder.bind(items[position])
            }
            is EmptyViewHolder -> {
                holder.setEmptyImage(R.drawable.ic_empty_address)
                holder.setEmptyText("您还没有收获地址信息哦~\n为了能顺利下单，请添加一个吧！")
                // The add button shares the row listener, so that one listener must tell a row
                // click from an add request by the view it receives.
                holder.setButton("添加收货地址", clickListener)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            emptyType -> EmptyViewHolder.FACTORY.create(parent)
            else -> AddressViewHolder.create(parent)
        }
    }

}
