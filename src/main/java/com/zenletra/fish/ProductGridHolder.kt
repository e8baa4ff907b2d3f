/*
 * Binds one product tile in a grid. Factory.create inflates item_prod_grid_large,
 * setItemClickListener puts a listener on the whole tile, and bindProduct fills the image, name,
 * title and price. Because bindProduct stores the product in itemView.tag, the view a click
 * listener receives carries the product it was last bound to.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.http.entity.bean.ProductionInfo
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

class ProductGridHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setItemClickListener(listener: View.OnClickListener?) {
        itemView.setOnClickListener(listener)
    }

    fun bindProduct(info: ProductionInfo?, hasMargin: Boolean) {
        if (info == null) return
        itemView.tag = info

        ImageLoader.loadUrlWithPlaceholder(itemView.context,
                ImageUrls.appendSuffix(info.promotionUrl, ImageUrls.suffix800),
                itemView.findViewById(R.id.item_iv_prod),
                R.drawable.ic_ph_land)
        itemView.findViewById<TextView>(R.id.item_tv_title).text = info.name
        itemView.findViewById<TextView>(R.id.item_tv_subtitle).text = info.title
        // Gold members see memberPrice and everyone else sees marketPrice. The choice is made on
        // each bind, so a change in membership shows only after rebinding.
        val price = if (AccountManager.isGoldMember()) info.memberPrice else info.marketPrice
        // Prices are stored in hundredths: 1999 becomes 19.99f before PriceFormatter formats it
        // after the ￥ sign.
        itemView.findViewById<TextView>(R.id.item_tv_price).text =
                "￥" + PriceFormatter.defaultFormatter.format(price / 100.0f)
    }

    companion object Factory {
        // The name the adapters use for this companion.
        val FACTORY: Factory get() = this

        fun create(parent: ViewGroup): ProductGridHolder {
            val view = ViewInflater.inflate2(parent, R.layout.item_prod_grid_large)
            return ProductGridHolder(view)
        }
    }
}
