/*
 * Base RecyclerView adapter that holds a mutable item list and adds one extra row for an empty
 * view. That row appears only after data has been delivered through replaceItems and the list is
 * still empty. Subclasses create and bind holders for normalType and emptyType.
 */
package com.zenletra.fish.app

import androidx.recyclerview.widget.RecyclerView

/**
 * App列表Adapter基类
 */
abstract class BaseListAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var showEmpty = false
        private set
    private var loaded = false

    val normalType = 1
    val emptyType = 2

    var items: MutableList<T> = arrayListOf()

    /**
     * Recomputes showEmpty on each call, and getItemViewType reads that value. Before the first
     * replaceItems, an empty list shows 0 rows rather than the empty row.
     */
    override fun getItemCount(): Int {
        var count = items.size
        showEmpty = false
        // 已加载但没有数据时，多出一项用于显示空视图
        if (loaded && count <= 0) {
            count += 1
            showEmpty = true
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && showEmpty) {
            emptyType
        } else {
            normalType
        }
    }

    /**
     * Marks the adapter as loaded even when list is null, so an empty or null result shows the
     * empty row.
     */
    fun replaceItems(list: List<T>?) {
        loaded = true
        items.clear()
        if (list != null) {
            items.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * Does not mark the adapter as loaded, and a null list changes nothing.
     */
    fun appendItems(list: List<T>?) {
        if (list != null) {
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

}
