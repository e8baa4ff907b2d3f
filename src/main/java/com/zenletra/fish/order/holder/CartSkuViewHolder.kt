/*
 * Draws one shopping-cart SKU row. bind loads the cover, title, spec and price, then switches
 * between the enabled look, with selector and count stepper, and the gray disabled look, and
 * finally lets edit mode override the selector. The row and each tappable child carry the CartInfo
 * as their tag, so the single listener given to bindClickListeners can tell which item and which
 * control was hit. Colours are resolved once per holder from the app-wide context.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.R
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.http.entity.bean.CartInfo
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater
import com.zenletra.fish.CompatUtils

class CartSkuViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Resolved at construction and reused on every bind, so rebinding does not repeat the resource
     * lookups.
     */
    private val colorWhite: Int = CompatUtils.getColorCompat(
        AppGlobals.accessor.context,
        R.color.wg_color_white
    )
    private val colorBgGrayLight: Int = CompatUtils.getColorCompat(
        AppGlobals.accessor.context,
        R.color.wg_color_bg_gray_light
    )
    private val colorTextBlack: Int = CompatUtils.getColorCompat(
        AppGlobals.accessor.context,
        R.color.wg_color_text_black
    )
    private val colorTextLight: Int = CompatUtils.getColorCompat(
        AppGlobals.accessor.context,
        R.color.wg_color_text_light
    )

    /**
     * One click listener serves the selector, minus, plus and the whole row, so it must branch on
     * the clicked view's id and read the CartInfo from that view's tag.
     */
    fun bindClickListeners(itemClickListener: View.OnClickListener?, itemLongClickListener: View.OnLongClickListener?) {
        itemView.findViewById<View>(R.id.item_iv_select).setOnClickListener(itemClickListener)
        itemView.findViewById<View>(R.id.item_count_minus).setOnClickListener(itemClickListener)
        itemView.findViewById<View>(R.id.item_count_plus).setOnClickListener(itemClickListener)
        itemView.setOnClickListener(itemClickListener)
        itemView.setOnLongClickListener(itemLongClickListener)
    }

    /**
     * A null item changes nothing, so the row keeps the content and tags of its last bind.
     */
    fun bind(item: CartInfo?, isModify: Boolean) {
        if (item != null) {
            // Tags are refreshed on every bind because a recycled row would otherwise hand the
            // previous item to the listeners.
            itemView.tag = item
            itemView.findViewById<View>(R.id.item_count_minus).tag = item
            itemView.findViewById<View>(R.id.item_count_plus).tag = item
            itemView.findViewById<View>(R.id.item_iv_select).tag = item
            ImageLoader.instance.loadUrlWithPlaceholder(
                itemView.context,
                ImageUrls.appendSuffix(item.picUrl, ImageUrls.suffix200), itemView.findViewById(R.id.item_iv_cover),
                R.drawable.ic_ph_large
            )
            itemView.findViewById<TextView>(R.id.item_tv_title).text = item.itemName
            itemView.findViewById<TextView>(R.id.item_tv_subtitle).text = item.skuValue
            // 价格
            val price = if (AccountManager.isGoldMember()) item.memberPrice else item.marketPrice
            itemView.findViewById<TextView>(R.id.item_tv_price).text = "￥" + PriceFormatter.defaultFormatter.format(price / 100f)
            // 失效
            if (item.enabled) {
                itemView.findViewById<View>(R.id.item_iv_select).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.item_ly_count).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.item_tv_disable).visibility = View.GONE
                itemView.setBackgroundColor(colorWhite)
                itemView.findViewById<TextView>(R.id.item_tv_title).setTextColor(colorTextBlack)
                if (item.isSelected) {
                    itemView.findViewById<ImageView>(R.id.item_iv_select).setImageResource(R.drawable.ic_selected)
                } else {
                    itemView.findViewById<ImageView>(R.id.item_iv_select).setImageResource(R.drawable.ic_unselected)
                }
                itemView.findViewById<TextView>(R.id.item_count_txt).text = item.count.toString()
            } else {
                itemView.findViewById<View>(R.id.item_tv_disable).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.item_iv_select).visibility = View.INVISIBLE
                itemView.findViewById<View>(R.id.item_ly_count).visibility = View.GONE
                itemView.setBackgroundColor(colorBgGrayLight)
                itemView.findViewById<TextView>(R.id.item_tv_title).setTextColor(colorTextLight)
            }
            // 修改
            if (isModify) {
                itemView.findViewById<View>(R.id.item_iv_select).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.item_tv_disable).visibility = View.GONE
                if (item.isSelected) {
                    itemView.findViewById<ImageView>(R.id.item_iv_select).setImageResource(R.drawable.ic_selected)
                } else {
                    itemView.findViewById<ImageView>(R.id.item_iv_select).setImageResource(R.drawable.ic_unselected)
                }
            }
        }
    }

    class Factory {
        fun create(viewGroup: ViewGroup): CartSkuViewHolder {
            val view = ViewInflater.inflate(viewGroup, R.layout.item_cart_sku)
            return CartSkuViewHolder(view)
        }
    }

    companion object {
        val FACTORY:Factory = Factory()
    }

}
