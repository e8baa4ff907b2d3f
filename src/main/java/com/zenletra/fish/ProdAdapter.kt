package com.zenletra.fish

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.LiveProd

/**
 * A live's products as the anchor edits them: the LiveProdAdapter rows, with a check mark for the
 * row's selection while in edit mode (or always, when checkable). Read-only lists never show it.
 */
class ProdAdapter(private val checkable: Boolean, private val readOnly: Boolean) : LiveProdAdapter() {

    private var editMode = false

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder !is ProdHolder) return
        val prod: LiveProd = items[position]
        if (!readOnly && (editMode || checkable)) {
            holder.check.visibility = View.VISIBLE
            holder.check.setImageResource(if (prod.isSelected) R.drawable.ic_selected_red else R.drawable.ic_unselected)
        } else {
            holder.check.visibility = View.GONE
        }
    }
}
