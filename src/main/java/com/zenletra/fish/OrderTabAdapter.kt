/*
 * Draws a row of order status tabs from a fixed list. It marks one selected tab with an indicator
 * and bold text. Every tab's text view carries its position as a tag and shares one click
 * listener. Calling setSelectedIndex moves the highlight and redraws all tabs.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.order.holder.OrderStatus
import com.zenletra.fish.util.inflate
import kotlinx.android.synthetic.main.item_order_tab.view.*

class OrderTabAdapter(val datas: List<OrderStatus>) : RecyclerView.Adapter<OrderTabAdapter.TabHolder>() {

    private var tabClickListener: View.OnClickListener? = null
    // Starts at 0, so the first tab is highlighted until told otherwise.
    private var selectedIndex = 0

    fun setTabClickListener(clickListener: View.OnClickListener?) {
        this.tabClickListener = clickListener
    }

    // The name OrderListActivity uses for datas.
    fun getStatuses() = datas

    // Redraws everything, but only if the index changes. The index is not checked against the list
    // size. An out-of-range index simply leaves no tab selected.
    fun setSelectedIndex(position: Int) {
        if (this.selectedIndex != position) {
            this.selectedIndex = position
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabHolder {
        val view = parent.inflate(R.layout.item_order_tab)
        return TabHolder(view)
    }

    override fun onBindViewHolder(holder: TabHolder, position: Int) {
        // Passes the selection as a flag, so rebinding a recycled holder always resets its state.
        holder.bindTab(datas[position].title, position, position == selectedIndex)
        holder.bindClickListener(tabClickListener)
    }

    override fun getItemCount(): Int = datas.size

    inner class TabHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindTab(title: String, index: Int, selected: Boolean) {
            // The tag stores the position, so the shared listener can tell from the clicked view
            // which tab it was.
            itemView.item_tv_tab.tag = index
            itemView.item_tv_tab.text = title
            if (selected) {
                itemView.item_iv_indicator.visibility = View.VISIBLE
                // Fake bold makes the selected tab bold without a separate bold typeface. The else
                // branch undoes this for holders that get recycled.
                itemView.item_tv_tab.paint.isFakeBoldText = true
            } else {
                itemView.item_iv_indicator.visibility = View.GONE
                itemView.item_tv_tab.paint.isFakeBoldText = false
            }
        }

        fun bindClickListener(clickListener: View.OnClickListener?) {
            itemView.item_tv_tab.setOnClickListener(clickListener)
        }
    }
}
