/*
 * Binds a product card in a shop list: create inflates it and fixes the image height, and bindInfo
 * fills the image, title and two prices. The card and its delete icon both carry the product in
 * their tag. One listener from bindClickListeners therefore handles both and tells them apart by
 * view.
 */
package com.zenletra.fish

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.http.entity.bean.ProductionInfo
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

class ProductShopViewHolder(view: View): RecyclerView.ViewHolder(view){

    companion object Factory {
        // The name ProductionOrderAdapter uses for this companion.
        val factory: Factory get() = this

        /**
         * The height is applied only here, at creation; binding never changes it.
         */
        fun create(parent: ViewGroup, height: Int): ProductShopViewHolder {
            val view = ViewInflater.inflate(parent, R.layout.item_prod_shop)
            val productIV = view.findViewById<ImageView>(R.id.item_iv_prod)
            val lp = productIV.layoutParams
            lp.height = height
            productIV.setLayoutParams(lp)
            return ProductShopViewHolder(view)
        }
    }

    fun bindClickListeners(listener: View.OnClickListener?){
        itemView.setOnClickListener(listener)
        itemView.findViewById<ImageView>(R.id.item_iv_delete).setOnClickListener(listener)
    }

    fun bindInfo(info: ProductionInfo?){
        if(info == null) return

        itemView.tag = info
        itemView.findViewById<ImageView>(R.id.item_iv_delete).tag = info
        val ctx = itemView.getContext()
        // Only the first picture is used, and a null or empty list passes null to appendSuffix.
        val productUrl = ImageUrls.appendSuffix(info.picUrls?.firstOrNull(), ImageUrls.suffix600)
        ImageLoader.loadUrlWithPlaceholder(ctx, productUrl, itemView.findViewById(R.id.item_iv_prod), R.drawable.ic_ph_large)
        itemView.findViewById<TextView>(R.id.item_tv_title).text = info.name
        // Prices are divided by 100 before formatting, so a memberPrice of 1999 becomes 19.99f.
        itemView.findViewById<TextView>(R.id.item_tv_price).text = "\uffe5${PriceFormatter.defaultFormatter.format(info.memberPrice.div(100f))}"
        itemView.findViewById<TextView>(R.id.item_tv_price_market).text = "\uffe5${PriceFormatter.defaultFormatter.format(info.marketPrice.div(100f))}"
        // OR-ing keeps the paint's existing flags while adding strike-through.
        itemView.findViewById<TextView>(R.id.item_tv_price_market).paint.flags = itemView.findViewById<TextView>(R.id.item_tv_price_market).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }
}
