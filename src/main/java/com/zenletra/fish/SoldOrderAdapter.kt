/*
 * Reuses BaseListAdapter's list handling: updateData replaces the list and appendData adds a page
 * through the base class. The base's emptyType view type gets an empty-state row with an image, a
 * text and a gray text color. Every other row is bound as an order whose whole view carries the
 * SoldOrderItem as tag and reports to the one click listener.
 */
package com.zenletra.fish

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.resp.SoldOrderItem
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2

/**
 * Orders in which one collected product was sold, with the income each gave.
 */
class SoldOrderAdapter : BaseListAdapter<SoldOrderItem>() {

    private var clickListener: View.OnClickListener? = null

    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun updateData(list: List<SoldOrderItem>?) = replaceItems(list)

    fun appendData(list: List<SoldOrderItem>?) = appendItems(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Rows of the base class's emptyType get the shared empty view; all other types get an
        // order row.
        return if (viewType == emptyType) EmptyViewHolder.FACTORY.create(parent)
        else SoldOrderHolder(parent.inflate2(R.layout.item_sold_order))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SoldOrderHolder -> holder.bind(items[position], clickListener)
            is EmptyViewHolder -> {
                // The empty state is configured on every bind rather than when the holder is
                // created.
                holder.setEmptyImage(R.drawable.ic_empty_order)
                holder.setEmptyText("暂无销售订单~")
                holder.setEmptyTextColor(Color.parseColor("#999999"))
            }
        }
    }

    /**
     * Looks up its views on every bind instead of caching them.
     */
    class SoldOrderHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: SoldOrderItem, listener: View.OnClickListener?) {
            itemView.tag = item
            itemView.setOnClickListener(listener)
            // A null subOrderNo leaves the label with an empty number.
            itemView.findViewById<TextView>(R.id.item_tv_no).text = "订单编号：${item.subOrderNo ?: ""}"
            itemView.findViewById<TextView>(R.id.item_tv_status).text = item.playRemark ?: ""
            itemView.findViewById<TextView>(R.id.item_tv_title).text = item.itemLabel ?: ""
            // createTime is passed to DateUtil with its date-time format.
            itemView.findViewById<TextView>(R.id.item_tv_date).text =
                    DateUtil.formatMillis(item.createTime, DateUtil.getDateTimeFormat())
            // The income is in cents.
            itemView.findViewById<TextView>(R.id.item_tv_amount).text =
                    "+￥${PriceFormatter.getDefaultFormatter().format(item.incomeAmount / 100f)}"
        }
    }
}
