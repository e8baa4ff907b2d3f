/*
 * Shows all freight templates as one flat list in which each ItemAreaTempHead is followed by its
 * ItemAreaTemp rules, in the order the caller passes to setItems. Rule rows reuse
 * AreaTempAdapter's holder and layout with the delete button hidden, so only the head rows take
 * clicks, on edit and delete.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.ItemAreaTemp
import com.zenletra.fish.http.entity.bean.ItemAreaTempHead
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

/**
 * The shop's freight templates: a head row per template (name, base fee, edit and delete carrying
 * the head as tag), followed by its extra-fee rules.
 */
class AreaTempAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<Any>()
    private var clickListener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setItems(list: List<Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Anything that is not a head gets the rule layout.
     */
    override fun getItemViewType(position: Int) = if (items[position] is ItemAreaTempHead) TYPE_HEAD else TYPE_AREA

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEAD) {
            HeadHolder(ViewInflater.inflate(parent, R.layout.item_trans_temp_head))
        } else {
            AreaTempAdapter.AreaTempHolder(ViewInflater.inflate(parent, R.layout.item_trans_area_temp))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Both the holder and the item type must match; an item of any other type is left unbound.
        if (holder is HeadHolder && item is ItemAreaTempHead) {
            holder.name.text = item.tempName ?: ""
            holder.baseFee.text = "基础运费 ${PriceFormatter.formatYuan(item.baseFee)}"
            // Both buttons carry the head and share one listener. A null template name shows as
            // empty text.
            holder.edit.tag = item
            holder.delete.tag = item
            holder.edit.setOnClickListener(clickListener)
            holder.delete.setOnClickListener(clickListener)
        } else if (holder is AreaTempAdapter.AreaTempHolder && item is ItemAreaTemp) {
            holder.bind(item)
            // The delete button is hidden on rule rows; templates are removed from their head row.
            holder.delete.visibility = View.GONE
        }
    }

    override fun getItemCount() = items.size

    class HeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.area_head_tv_name)
        val baseFee: TextView = itemView.findViewById(R.id.area_head_tv_base_fee)
        val edit: TextView = itemView.findViewById(R.id.tv_area_head_edit)
        val delete: TextView = itemView.findViewById(R.id.tv_area_head_delete)
    }

    companion object {
        private const val TYPE_HEAD = 1
        private const val TYPE_AREA = 2
    }
}
