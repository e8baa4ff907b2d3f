/*
 * Binds collected products into rows through BaseListAdapter, which supplies items, emptyType and
 * the replace/append helpers. The empty view type gets an EmptyViewHolder with a collection image
 * and grey text. A product row shows a 200-suffix thumbnail, the title, the price and the
 * accumulated income. Its detail button shares one listener with every other row, and that
 * listener identifies the product from the clicked view's tag.
 */
package com.zenletra.fish

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.resp.CollectBenefitItem
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2

/**
 * Collected products with the income each brought. The "销售明细" button carries its item as tag.
 */
class CollectBenefitAdapter : BaseListAdapter<CollectBenefitItem>() {

    /**
     * Rows capture the listener when they are bound, so a later call only reaches rows bound after
     * it.
     */
    private var clickListener: View.OnClickListener? = null

    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /**
     * Delegates to replaceItems to swap the whole list; appendData adds to the end through
     * appendItems.
     */
    fun updateData(list: List<CollectBenefitItem>?) = replaceItems(list)

    fun appendData(list: List<CollectBenefitItem>?) = appendItems(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type other than emptyType gets a product row.
        return if (viewType == emptyType) EmptyViewHolder.FACTORY.create(parent)
        else CollectBenefitHolder(parent.inflate2(R.layout.item_collect_benefit))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty row is restyled on each bind, setting its image, text and text colour.
        when (holder) {
            is CollectBenefitHolder -> holder.bind(items[position], clickListener)
            is EmptyViewHolder -> {
                holder.setEmptyImage(R.drawable.ic_empty_collection)
                holder.setEmptyText("暂无收藏商品收益~")
                holder.setEmptyTextColor(Color.parseColor("#999999"))
            }
        }
    }

    class CollectBenefitHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: CollectBenefitItem, listener: View.OnClickListener?) {
            // The thumbnail URL gets the 200 suffix and a large placeholder, and circle cropping
            // is off. A price of 1999 cents reaches the formatter as 19.99f.
            ImageLoader.loadUrlWithPlaceholder(itemView.context, ImageUrls.appendSuffix(item.itemIcon, ImageUrls.suffix200),
                    itemView.findViewById(R.id.item_iv_prod), R.drawable.ic_ph_large, circleCrop = false)
            itemView.findViewById<TextView>(R.id.item_tv_title).text = item.itemName
            // Prices are in cents.
            itemView.findViewById<TextView>(R.id.item_tv_price).text =
                    "￥${PriceFormatter.getDefaultFormatter().format(item.itemPrice / 100f)}"
            // Unlike the price, income is neither divided nor formatted; a null income shows
            // "0.00".
            itemView.findViewById<TextView>(R.id.item_tv_income).text = "累计收益：￥${item.income ?: "0.00"}"
            // The tag is rewritten on every bind, so a recycled row's button always reports the
            // item now at its position.
            itemView.findViewById<TextView>(R.id.collect_btn).tag = item
            itemView.findViewById<TextView>(R.id.collect_btn).setOnClickListener(listener)
        }
    }
}
