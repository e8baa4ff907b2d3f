/*
 * Drives a region-and-province selection list held as one mixed list of beans. setItems replaces
 * the list, the toggle methods change isSelected on the shared beans and redraw everything, and
 * onBindViewHolder picks the row layout by type and draws the check mark and a dimmed look for
 * disabled rows. A province belongs to a region by matching areName, not by its place in the list.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.ItemArea
import com.zenletra.fish.http.entity.bean.ItemProvince
import com.zenletra.fish.util.ViewInflater

/**
 * Regions (ItemArea) each followed by their provinces (ItemProvince), with a check mark per row.
 * Rows carry their item as tag: ll_area_title for a region, ll_area_child for a province.
 */
class AreaAdapter : RecyclerView.Adapter<AreaAdapter.AreaHolder>() {

    private val items = mutableListOf<Any>()
    private var clickListener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /**
     * The beans are kept by reference, so the toggles below also change the caller's objects.
     */
    fun setItems(list: List<Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so reading it after a toggle shows the current selection.
     */
    fun getItems(): List<Any> = items

    /**
     * selected is the region's state before the tap: the region and its enabled provinces all take
     * the opposite state.
     */
    fun toggleArea(name: String, selected: Boolean) {
        // Example: a region whose provinces are A, B and a disabled C, tapped with selected false,
        // ends with the region, A and B selected and C unchanged. The region itself flips even if
        // it is disabled.
        items.forEach {
            if (it is ItemArea && it.areName == name) {
                it.isSelected = !selected
            } else if (it is ItemProvince && it.areName == name && it.isEnable) {
                it.isSelected = !selected
            }
        }
        notifyDataSetChanged()
    }

    /** Flips one province; its region is selected once all its enabled provinces are. */
    fun toggleProvince(id: String) {
        // An unknown id returns without a redraw; with duplicate ids only the first matching
        // province flips.
        val province = items.firstOrNull { it is ItemProvince && it.provinceId == id } as? ItemProvince ?: return
        province.isSelected = !province.isSelected
        // If the region has no enabled province, all() on the empty list is true and the region
        // becomes selected. Example: A is selected and B is tapped on, both enabled, so the region
        // turns selected; tapping A off clears it.
        val siblings = items.filterIsInstance(ItemProvince::class.java).filter { it.areName == province.areName && it.isEnable }
        items.filterIsInstance(ItemArea::class.java).firstOrNull { it.areName == province.areName }?.let { area ->
            area.isSelected = siblings.all { it.isSelected }
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = if (items[position] is ItemArea) TYPE_AREA else TYPE_PROVINCE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaHolder {
        val layout = if (viewType == TYPE_AREA) R.layout.item_trans_area_title else R.layout.item_trans_area_child
        return AreaHolder(ViewInflater.inflate(parent, layout))
    }

    override fun onBindViewHolder(holder: AreaHolder, position: Int) {
        val item = items[position]
        val selected: Boolean
        val enabled: Boolean
        if (item is ItemArea) {
            holder.name.text = item.areName
            selected = item.isSelected
            enabled = item.isEnable
        } else {
            // Any item that is not an ItemArea must be an ItemProvince, or this cast throws.
            item as ItemProvince
            holder.name.text = item.provinceName
            selected = item.isSelected
            enabled = item.isEnable
        }
        holder.row.tag = item
        holder.row.setOnClickListener(clickListener)
        holder.check.setImageResource(if (selected) R.drawable.ic_selected_red else R.drawable.ic_unselected)
        // Disabled rows are only dimmed; their click listener is still set.
        holder.row.alpha = if (enabled) 1f else 0.4f
    }

    override fun getItemCount() = items.size

    class AreaHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val row: View = itemView
        val name: TextView = itemView.findViewById(R.id.area_tv_name)
        val check: ImageView = itemView.findViewById(R.id.area_iv_check)
    }

    companion object {
        private const val TYPE_AREA = 1
        private const val TYPE_PROVINCE = 2
    }
}
