/*
 * Binds one product cell of a two-column recruit grid. bindInfo sets the item's side margins by
 * column, then fills the image, the title and two prices, the second struck through. The buy
 * button's tag holds the product, so the listener from bindClickListener can tell which one was
 * tapped.
 */
package com.zenletra.fish

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.http.entity.bean.ProductionInfo
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

class RecruitProductViewHolder(view: View): RecyclerView.ViewHolder(view) {

    companion object Factory{
        // The name ProductionListAdapter uses for this companion.
        val factory: Factory get() = this

        fun create(parent: ViewGroup) : RecruitProductViewHolder{
            val view = ViewInflater.inflate(parent, R.layout.item_recruit_prod)
            return RecruitProductViewHolder(view)
        }
    }

    /**
     * Converted from 6 dp once per holder; it is the base unit for the column margins.
     */
    private var margin = DpConverter.dpToPx(6, AppGlobals.accessor.getAppContext())

    fun bindClickListener(listener: View.OnClickListener?){
        itemView.findViewById<TextView>(R.id.item_tv_buy).setOnClickListener(listener)
    }

    fun bindInfo(info: ProductionInfo?, leftItem: Boolean){
        if(info == null) return
        itemView.findViewById<TextView>(R.id.item_tv_buy).tag = info

        // With margin m, a left cell gets 2m then m and a right cell gets m then 2m. Two
        // neighbours therefore leave 2m between them, matching each outer edge.
        val param = itemView.getLayoutParams() as RecyclerView.LayoutParams
        // the outer side of the column gets the double margin
        if(leftItem){
            param.leftMargin = margin * 2
            param.rightMargin = margin
        }else{
            param.leftMargin = margin
            param.rightMargin = margin * 2
        }
        itemView.setLayoutParams(param)

        //item_iv_prod
        val ctx = itemView.getContext()
        val imgUrl = ImageUrls.appendSuffix(info.picUrls?.firstOrNull(), ImageUrls.suffix600)
        ImageLoader.loadUrl(ctx, imgUrl, itemView.findViewById(R.id.item_iv_prod))
        itemView.findViewById<TextView>(R.id.item_tv_title).setText(info.name)
        // Both prices are divided by 100 before formatting. The plain label shows marketPrice and
        // the struck-through one shows showPrice.
        itemView.findViewById<TextView>(R.id.item_tv_price).setText("\uffe5${PriceFormatter.defaultFormatter.format(info.marketPrice.div(100f))}")
        itemView.findViewById<TextView>(R.id.item_tv_price_fake).setText("\uffe5${PriceFormatter.defaultFormatter.format(info.showPrice.div(100f))}")
        itemView.findViewById<TextView>(R.id.item_tv_price_fake).paint.flags = itemView.findViewById<TextView>(R.id.item_tv_price_fake).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }




}
