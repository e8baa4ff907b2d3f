package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.order.holder.RefundImageHolder

class StringListAdapter(list: List<String>) : BaseListAdapter<String>() {
    private var clickListener: View.OnClickListener? = null
    private val source = list

    init {
        // appendItems, not replaceItems: the trailing add cell stands for an empty list, so no
        // empty view is shown.
        appendItems(list)
    }

    /**
     * Shows the current content of the list given at construction, which the caller changes.
     */
    fun refresh() {
        items.clear()
        appendItems(source)
    }

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) {
            EmptyViewHolder.FACTORY.create(parent)
        } else {
            RefundImageHolder.create(parent)
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RefundImageHolder) {
            holder.bindImage(if (position >= items.size) "" else items[position])
            clickListener?.let { holder.setRemoveClickListener(it) }
        }
    }
}
