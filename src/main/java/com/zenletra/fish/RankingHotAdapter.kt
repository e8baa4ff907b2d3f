/*
 * Shows ranking responses from BaseListAdapter. The empty type gets a placeholder with grey
 * no-hot-product text. Every other row is a HotHolder that reads the product from itemRankDTO and
 * the seller from memberSalesDTO. isHistory is fixed per adapter and only decides whether the date
 * range line is filled. All three clickable views share one listener, which gets the itemRankDTO
 * from the tag and tells the views apart by view id.
 */
package com.zenletra.fish

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.resp.RankingItemResp
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2

/**
 * Hot products with their best seller. The row, the share button and the "查看榜单" link carry the
 * RankingItem as tag. History rows show the activity's dates.
 */
class RankingHotAdapter(private val isHistory: Boolean) : BaseListAdapter<RankingItemResp>() {

    /**
     * Passed to each holder at bind time, so it must be set before rows are bound to reach them.
     */
    private var clickListener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) EmptyViewHolder.FACTORY.create(parent)
        else HotHolder(parent.inflate2(R.layout.item_ranking_hot))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HotHolder -> holder.bind(items[position], isHistory, clickListener)
            is EmptyViewHolder -> {
                holder.setEmptyText("暂无爆款~")
                holder.setEmptyTextColor(Color.parseColor("#999999"))
            }
        }
    }

    class HotHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(resp: RankingItemResp, isHistory: Boolean, listener: View.OnClickListener?) {
            val item = resp.itemRankDTO
            val sales = resp.memberSalesDTO
            // The tag is itemRankDTO, not the whole response, so the listener never sees the
            // seller data.
            itemView.tag = item
            itemView.setOnClickListener(listener)
            itemView.findViewById<View>(R.id.ranking_iv_share).tag = item
            itemView.findViewById<View>(R.id.ranking_iv_share).setOnClickListener(listener)
            itemView.findViewById<View>(R.id.hot_header_info_tv_detail).tag = item
            itemView.findViewById<View>(R.id.hot_header_info_tv_detail).setOnClickListener(listener)

            ImageLoader.loadUrlWithPlaceholder(itemView.context, ImageUrls.appendSuffix(item.cover, ImageUrls.suffix400),
                    itemView.findViewById(R.id.item_iv_prod), R.drawable.ic_ph_large, circleCrop = false)
            itemView.findViewById<TextView>(R.id.item_tv_title).text = item.name
            // History rows show the start and end millis in the dot date format, joined by a dash;
            // current rows leave the line blank.
            itemView.findViewById<TextView>(R.id.item_tv_date).text = if (isHistory) {
                "${DateUtil.formatMillis(item.startDate, DateUtil.getDotDateFormat())} - ${DateUtil.formatMillis(item.endDate, DateUtil.getDotDateFormat())}"
            } else {
                ""
            }
            // Prices are in cents; the market price is struck through.
            itemView.findViewById<TextView>(R.id.item_tv_price).text =
                    "￥${PriceFormatter.getDefaultFormatter().format(item.showPrice / 100f)}"
            val market = itemView.findViewById<TextView>(R.id.item_tv_price_market)
            // marketPrice is in cents too: 12900 shows as the formatter's text for 129 after ￥.
            market.text = "￥${PriceFormatter.getDefaultFormatter().format(item.marketPrice / 100f)}"
            // OR adds the strike flag without clearing other paint flags, so rebinding sets it
            // again with no change.
            market.paint.flags = market.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

            ImageLoader.loadUrlWithOptions(itemView.context, ImageUrls.appendSuffix(sales.avatar, ImageUrls.suffix200),
                    itemView.findViewById(R.id.item_iv_avatar), RequestOptions().circleCrop())
            // A missing nickname leaves a leading space before the count; salesPrice goes to
            // formatYuan as is, with no division here.
            itemView.findViewById<TextView>(R.id.item_tv_seller).text =
                    "${sales.nickName ?: ""} 售出${sales.salesNum}件 ${PriceFormatter.formatYuan(sales.salesPrice)}"
        }
    }
}
