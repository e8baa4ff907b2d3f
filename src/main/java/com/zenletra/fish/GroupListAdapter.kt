/*
 * Binds group-buy items through BaseListAdapter; the empty view type gets an EmptyViewHolder whose
 * text depends on fromMine. Each row shows the first picture, title, name, a dotted date range,
 * the current price, the struck-through market price and the sold count. The row and its join
 * button share one listener and carry the same GroupItem tag. A listener that must tell the two
 * apart can only do so by the clicked view.
 */
package com.zenletra.fish

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.GroupItem
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2

/**
 * Group buys. The row and its join button carry the GroupItem as tag; in the "my group buys" list
 * the join button is hidden, since those are joined already.
 */
class GroupListAdapter(private val fromMine: Boolean) : BaseListAdapter<GroupItem>() {

    /**
     * Each row captures this at bind time, so changing it affects only rows bound afterwards.
     */
    private var clickListener: View.OnClickListener? = null

    fun setListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /**
     * setData replaces the list through replaceItems; addData appends through appendItems.
     */
    fun setData(list: List<GroupItem>?) = replaceItems(list)

    fun addData(list: List<GroupItem>?) = appendItems(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) EmptyViewHolder.FACTORY.create(parent)
        else GroupHolder(parent.inflate2(R.layout.item_group_buy))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GroupHolder -> holder.bind(items[position], fromMine, clickListener)
            is EmptyViewHolder -> {
                holder.setEmptyImage(R.drawable.ic_empty_group)
                holder.setEmptyText(if (fromMine) "还没有参加团购~" else "暂无团购~")
                holder.setEmptyTextColor(Color.parseColor("#999999"))
            }
        }
    }

    class GroupHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: GroupItem, fromMine: Boolean, listener: View.OnClickListener?) {
            itemView.tag = item
            itemView.setOnClickListener(listener)
            // Only the first of picUrls is shown; a null or empty list passes null to
            // appendSuffix.
            ImageLoader.loadUrlWithPlaceholder(itemView.context, ImageUrls.appendSuffix(item.picUrls?.firstOrNull(), ImageUrls.suffix400),
                    itemView.findViewById(R.id.item_iv_prod), R.drawable.ic_ph_large, circleCrop = false)
            itemView.findViewById<TextView>(R.id.item_tv_title).text = item.title
            itemView.findViewById<TextView>(R.id.item_tv_name).text = item.name
            // Both dates use the dot format and are joined as "start - end".
            itemView.findViewById<TextView>(R.id.item_tv_date).text =
                    "${DateUtil.formatMillis(item.startDate, DateUtil.getDotDateFormat())} - ${DateUtil.formatMillis(item.endDate, DateUtil.getDotDateFormat())}"
            // Prices are in cents; the market price is struck through.
            itemView.findViewById<TextView>(R.id.item_tv_price).text =
                    "￥${PriceFormatter.getDefaultFormatter().format(item.showPrice / 100f)}"
            val market = itemView.findViewById<TextView>(R.id.item_tv_price_market)
            market.text = "￥${PriceFormatter.getDefaultFormatter().format(item.marketPrice / 100f)}"
            // The flag is OR-ed into the existing paint flags, so the others are kept. Every bind
            // sets it, so the strike-through stays on for recycled rows.
            market.paint.flags = market.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            // sellNum is inserted unformatted into the sold-count text.
            itemView.findViewById<TextView>(R.id.item_tv_sell).text = "已团${item.sellNum}件"
            val submit = itemView.findViewById<TextView>(R.id.item_submit)
            submit.tag = item
            submit.setOnClickListener(listener)
            // GONE takes no space in the layout. The tag and listener are still set on the hidden
            // button.
            submit.visibility = if (fromMine) View.GONE else View.VISIBLE
        }
    }
}
