/*
 * Adapter for the shopping cart list built on BaseListAdapter's items. It edits cart items in
 * place by cartId (count, selection, removal) and then redraws the whole list. Rows of type
 * emptyType get an empty-cart placeholder, and every other row gets a CartSkuViewHolder. The edit
 * flag and the two listeners are kept here and handed to each holder when it is bound.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.CartInfo
import com.zenletra.fish.order.holder.CartSkuViewHolder

class CartAdapter() : BaseListAdapter<CartInfo>() {
    private var itemClickListener: View.OnClickListener? = null
    private var itemLongClickListener: View.OnLongClickListener? = null
    private var editMode = false

    fun setItemClickListener(listener: View.OnClickListener?) {
        this.itemClickListener = listener
    }

    fun setItemLongClickListener(listener: View.OnLongClickListener?) {
        this.itemLongClickListener = listener
    }

    fun setEditMode(enabled: Boolean) {
        editMode = enabled
        notifyDataSetChanged()
    }

    /**
     * count is a change, not a new value; the result never drops below 1, so 1 plus -1 gives 0,
     * which is raised back to 1. An unknown id does nothing.
     */
    fun changeCount(id: Long, count: Int) {
        items.firstOrNull { it.cartId == id }?.let {
            it.count += count
            if (it.count <= 0) it.count = 1
            notifyDataSetChanged()
        }
    }

    fun toggleSelected(id: Long) {
        items.firstOrNull { it.cartId == id }?.let {
            it.isSelected = !it.isSelected
            notifyDataSetChanged()
        }
    }

    fun selectAll(isSelected: Boolean) {
        for (item in items) {
            item.isSelected = isSelected
        }
        // Redraws even when items is empty.
        notifyDataSetChanged()
    }

    fun removeItem(id: Long) {
        items.firstOrNull { it.cartId == id }?.let {
            items.remove(it)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType)
            EmptyViewHolder.FACTORY.create(parent)
        else
            CartSkuViewHolder.FACTORY.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CartSkuViewHolder) {
            // Listeners are set again on every bind, so changes made through the setters reach
            // rows once they are redrawn.
            holder.bindClickListeners(itemClickListener, itemLongClickListener)
            holder.bind(items[position], editMode)
        } else if (holder is EmptyViewHolder) {
            holder.setEmptyImage(R.drawable.ic_empty_cart)
            holder.setEmptyText("您的购物车还没有商品哦~\n赶快去挑选吧！")
            // The empty-cart button uses the same listener as the cart rows, so that listener must
            // tell the two apart by the clicked view.
            holder.setButton("去挑选好货", itemClickListener)
        }
    }
}
