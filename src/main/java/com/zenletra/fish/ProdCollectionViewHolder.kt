/*
 * Binds a ProdCollectionInfo into a row with a cover image, name and price. The whole row and its
 * delete icon share one click listener, and both carry the entry in their tags. The listener can
 * therefore read the entry from either view and tell the two apart by view id.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.http.entity.bean.ProdCollectionInfo
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2

class ProdCollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setClickListener(listener: View.OnClickListener?) {
        itemView.setOnClickListener(listener)
        itemView.findViewById<ImageView>(R.id.item_iv_delete).setOnClickListener(listener)
    }

    fun bind(info: ProdCollectionInfo?) {
        info?.let {
            itemView.tag = info
            val delete: ImageView = itemView.findViewById(R.id.item_iv_delete)
            delete.tag = info
            // The cover uses the 200-suffixed URL. marketPrice is divided by 100 before formatting
            // and is prefixed with ￥, so a value of 12990 is formatted from 129.9.
            val s = ImageUrls.appendSuffix(info.itemIcon, ImageUrls.imgSuffix200)
            ImageLoader.load(itemView.context, s,
                itemView.findViewById<ImageView>(R.id.item_iv_cover), R.drawable.ic_ph_large)
            (itemView.findViewById(R.id.item_tv_title) as TextView).text = info.itemName
            (itemView.findViewById(R.id.item_tv_price) as TextView).text = "￥" + PriceFormatter.defaultFormatter().format(info.marketPrice.toFloat() / 100f)
        }
    }

    companion object FACTORY {
        fun create(parent: ViewGroup): ProdCollectionViewHolder {
            val view: View = parent.inflate2(R.layout.item_prod_collectioin)
            return ProdCollectionViewHolder(view)
        }
    }
}
