/*
 * Binds LiveProd items from BaseListAdapter into rows. The empty view type gets a placeholder
 * holder with a no-products text, and every other type inflates item_live_prod into a ProdHolder.
 * Binding loads the sized product image, the name, the price and one state label. It also attaches
 * the single shared click listener, which finds the product through the row tag. ProdAdapter
 * extends this class and reuses its holder and binding.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.GlideLoader
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.LiveProd
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

/**
 * A live's products as the viewer sees them: picture, name, price, and whether each is off sale
 * or recommended. Each row carries its LiveProd as the view tag.
 */
open class LiveProdAdapter : BaseListAdapter<LiveProd>() {

    /**
     * Protected so subclasses can read it. It is reattached on every bind, so rows bound before a
     * change keep the old listener until they are rebound.
     */
    protected var clickListener: View.OnClickListener? = null

    fun setOnItemClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setData(list: List<LiveProd>?) = replaceItems(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) {
            EmptyViewHolder.FACTORY.create(parent).apply { setEmptyText("暂无商品") }
        } else {
            ProdHolder(ViewInflater.inflate(parent, R.layout.item_live_prod))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty placeholder has nothing to bind, so items is indexed only for product rows.
        if (holder !is ProdHolder) return
        val prod = items[position]
        holder.itemView.tag = prod
        holder.itemView.setOnClickListener(clickListener)
        GlideLoader.load(holder.itemView.context, ImageUrlBuilder.build(prod.itemUrl, ImageUrlBuilder.prodSize()), holder.pic)
        holder.name.text = prod.name
        // showPrice is in cents: 1990 becomes 19.9 before formatting and is shown after a ¥ sign.
        holder.price.text = "¥" + PriceFormatter.get().format(prod.showPrice / 100.0)
        // The first match wins: a disabled product reads 已失效 even when it is off sale or
        // recommended, and an enabled, on-sale, unrecommended product shows no label.
        holder.state.text = when {
            !prod.enabled -> "已失效"
            !prod.isOnSale -> "已下架"
            prod.isRecommendItem -> "主播推荐"
            else -> ""
        }
    }

    class ProdHolder(view: View) : RecyclerView.ViewHolder(view) {
        val check: ImageView = view.findViewById(R.id.item_prod_iv_check)
        val pic: ImageView = view.findViewById(R.id.item_prod_iv_pic)
        val name: TextView = view.findViewById(R.id.item_prod_tv_name)
        val price: TextView = view.findViewById(R.id.item_prod_tv_price)
        val state: TextView = view.findViewById(R.id.item_prod_tv_state)
        val hot: TextView = view.findViewById(R.id.item_prod_tv_hot)
        val sale: TextView = view.findViewById(R.id.item_prod_tv_sale)
    }
}
