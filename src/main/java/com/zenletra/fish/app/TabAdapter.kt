/*
 * RecyclerView adapter for a row of text tabs, built from a list of titles and a layout id, with
 * one selected position. createTab inflates the layout for every tab. bindTab shows the title and,
 * for the selected tab only, the indicator and bold text. It then sets the shared click listener
 * on the text view and runs the optional itemBinder for extra styling. The aliases selectPosition,
 * setSelected and setSelectedPosition all change the selection, and a change redraws every tab.
 */
package com.zenletra.fish.app

import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.util.ViewInflater

class TabAdapter(
        val datas: List<String>,
        private val layoutId: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, so the first tab is selected until set otherwise.
     */
    private var selectedPosition = 0
    var itemClickListener: View.OnClickListener? = null

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        return createTab(p0, p1)
    }

    /**
     * The cast holds because createTab always returns a TabViewHolder.
     */
    override fun onBindViewHolder(p0: RecyclerView.ViewHolder, p1: Int) {
        bindTab(p0 as TabViewHolder, p1)
    }

    /**
     * Setting the position that is already selected skips the redraw.
     */
    fun setSelectedPosition(position: Int) {
        if (selectedPosition != position) {
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    fun bindTab(holder: TabViewHolder, pos: Int) {
        holder.bind(datas.get(pos), pos, pos == selectedPosition)
        holder.bindClickListener(itemClickListener)
        // Runs after the built-in binding, so the binder can override its styling.
        itemBinder?.invoke(datas[pos], pos, pos == selectedPosition, holder.itemView)
    }

    // Other names callers use for the members above.
    val items: List<String>
        get() = datas

    var selectPosition: Int
        get() = selectedPosition
        set(value) = setSelectedPosition(value)

    fun setSelected(position: Int) = setSelectedPosition(position)

    fun setOnItemClickListener(listener: View.OnClickListener?) {
        itemClickListener = listener
    }

    /** Extra styling of a tab: (title, position, selected, tab view). */
    private var itemBinder: ((String, Int, Boolean, View) -> Unit)? = null

    fun setItemBinder(binder: (String, Int, Boolean, View) -> Unit) {
        itemBinder = binder
    }

    /**
     * The view type is ignored; every tab uses layoutId.
     */
    fun createTab(parent: ViewGroup, type: Int): TabViewHolder {
        val v = ViewInflater.inflate(parent, layoutId)
        return TabViewHolder(v)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    inner class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The layout must contain both ids, because these non-null fields throw if findViewById
         * finds nothing.
         */
        private var tvTab: TextView = itemView.findViewById(R.id.item_tv_tab)
        private var itemIndicatorImage: ImageView = itemView.findViewById(R.id.item_iv_indicator)

        fun bindClickListener(listener: View.OnClickListener?) {
            tvTab.setOnClickListener(listener)
        }
        fun bind(title: String, pos: Int, isSelected: Boolean) {
            // The position stored as the tag lets the shared click listener tell which tab was
            // clicked.
            tvTab.setTag(pos)
            tvTab.setText(title)

            if (isSelected) {
                itemIndicatorImage.visibility = View.VISIBLE
                // Bold is faked on the text paint, so the typeface itself is unchanged.
                tvTab.paint.setFakeBoldText(true);
            } else {
                itemIndicatorImage.visibility = View.GONE
                tvTab.paint.setFakeBoldText(false);
            }

        }

    }
}
