/*
 * Adapts an orderable grid of products that can be reordered by moving items, and removed one at a
 * time. Before `setOrders` runs the grid is blank. After it runs, an empty list shows a single
 * empty-state placeholder spanning two columns. Because the placeholder appears only when there
 * are no orders, positions map straight to `orders` indexes. Each move is reported to
 * `orderChange`.
 */
package com.zenletra.fish

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.http.entity.bean.ProductionInfo
import java.util.Collections

class ProductionOrderAdapter(private val orderChange: ActionCallback<Unit>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = AppGlobals.accessor.getAppContext()
    private var orders = mutableListOf<ProductionInfo>()
    /**
     * Separates "not loaded yet" (no rows) from "loaded but empty" (placeholder row).
     */
    private var loaded = false

    private val typeHeader = 2
    private val typeItem = 1

    private var clickListener: View.OnClickListener? = null

    private var hasHeader: Boolean = false

    private var screenWidth = ScreenUtil.getScreenWidth(context)
    /**
     * Two items with three 12dp gaps (left, middle, right). For example, a 1080px screen where
     * 12dp is 36px gives (1080 − 108) / 2 = 486px. The width is computed once, when the adapter is
     * created.
     */
    private var itemWidth = (screenWidth - DpConverter.dpToPx(12, context) * 3) / 2

    /**
     * Returns the live backing list, so it reflects later moves and removals.
     */
    fun getOrders(): List<ProductionInfo> {
        return orders
    }

    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /**
     * Swapping equals moving when `from` and `to` are adjacent, as in step-by-step dragging; the
     * callback fires after the adapter is notified.
     */
    fun moveItem(from: Int, to: Int) {
        Collections.swap(orders, from, to)
        notifyItemMoved(from, to)
        orderChange.invoke()
    }

    fun setOrders(list: List<ProductionInfo>?) {
        loaded = true
        orders.clear()
        list?.run {
            orders.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun removeProduct(prod: ProductionInfo) {
        // `indexOf` uses `equals`, so only the first matching product is removed. Removal does not
        // invoke `orderChange`.
        val index = orders.indexOf(prod)
        if (index > -1) {
            orders.remove(prod)
            notifyItemRemoved(index)
        }
    }

    override fun getItemCount(): Int {
        var count = orders.size
        hasHeader = false
        // The flag is reset on every count, so it turns off again once orders arrive.
        if (loaded && count <= 0) {
            hasHeader = true
            count++
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && hasHeader) {
            typeHeader
        } else {
            typeItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == typeHeader) {
            EmptyViewHolder.FACTORY.create(parent)
        } else {
            ProductShopViewHolder.factory.create(parent, itemWidth)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmptyViewHolder -> {

            }
            is ProductShopViewHolder -> {
                holder.bindClickListeners(clickListener)
                // No offset is needed, because the header and orders never appear together.
                holder.bindInfo(orders[position])
            }
        }
    }

    inner class OrderSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (getItemViewType(position) == typeHeader) {
                2
            } else {
                1
            }
        }
    }
}
