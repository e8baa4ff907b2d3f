/*
 * Draws one tab per pool in a RecyclerView and keeps one selected index. select changes the index
 * and rebinds every row, so the old tab loses the bold text and indicator and the new tab gains
 * them.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.ShopPool
import com.zenletra.fish.util.ViewInflater

/**
 * Tab strip of ProdPoolActivity: one tab per shop pool. Each row root (prod_item_root) carries its
 * index as the tag for the shared click listener; the selected tab shows its indicator.
 */
class ProdTabAdapter(private val pools: ArrayList<ShopPool>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var clickListener: View.OnClickListener? = null
    /**
     * Starts on the first tab; the index is not checked against the pool count.
     */
    private var selected = 0

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun select(position: Int) {
        // Re-selecting the current tab does nothing and triggers no rebind.
        if (selected != position) {
            selected = position
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = pools.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ViewInflater.inflate(parent, R.layout.item_prod_pool_tab)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val root = holder.itemView.findViewById<View>(R.id.prod_item_root)
        // The listener reads this index back from the tag to know which pool was tapped.
        root.tag = position
        root.setOnClickListener(clickListener)
        val tab = holder.itemView.findViewById<TextView>(R.id.item_tv_tab)
        tab.text = pools[position].display
        tab.paint.isFakeBoldText = position == selected
        // INVISIBLE keeps the indicator's space, so tabs do not shift when the selection moves.
        holder.itemView.findViewById<View>(R.id.item_iv_indicator).visibility =
                if (position == selected) View.VISIBLE else View.INVISIBLE
    }
}
