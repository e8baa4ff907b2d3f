/*
 * Binds one RankingInfo row. Ranks 1 to 3 show a medal image and higher ranks show the number as
 * text. The row also shows a circle-cropped avatar, the nickname and a formatted price. A null
 * info leaves the views as they were.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.http.entity.bean.RankingInfo
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2

class RankingViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

    fun bind(info: RankingInfo?) {
        info ?: return
        // The image and text are cleared first because a recycled holder may still show the
        // previous row's medal or number.
        itemView.findViewById<ImageView>(R.id.item_iv_ranking).setImageResource(0)
        itemView.findViewById<TextView>(R.id.item_tv_ranking).apply {
            text = ""
            // Ranks of 10 and up show as they are, and 4 to 9 are padded to two digits, so 7
            // becomes "07". Ranks 1 to 3 pick a medal drawable while the text stays empty. A rank
            // below 1 leaves both views blank.
            if (info.ranking >= 10) {
                text = "${info.ranking}"
            } else if (info.ranking > 3) {
                text = "0${info.ranking}"
            } else if (info.ranking == 3) {
                itemView.findViewById<ImageView>(R.id.item_iv_ranking).setImageResource(R.drawable.ic_ranking_trd)
            } else if (info.ranking == 2) {
                itemView.findViewById<ImageView>(R.id.item_iv_ranking).setImageResource(R.drawable.ic_ranking_snd)
            } else if (info.ranking == 1) {
                itemView.findViewById<ImageView>(R.id.item_iv_ranking).setImageResource(R.drawable.ic_ranking_fst)
            }
        }
        // Exactly one of the two views is visible: the text for ranks above 3, and the image
        // otherwise, including ranks below 1.
        if (info.ranking > 3) {
            itemView.findViewById<ImageView>(R.id.item_iv_ranking).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_ranking).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.item_tv_ranking).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.item_iv_ranking).visibility = View.VISIBLE
        }
        // The avatar URL gets the suffix200 ending appended before loading.
        ImageLoader.loadUrlWithOptions(itemView.context,
                                       ImageUrls.appendSuffix(info.avatar, ImageUrls.suffix200),
                                       itemView.findViewById(R.id.item_iv_avatar), RequestOptions().circleCrop())
        itemView.findViewById<TextView>(R.id.item_tv_name).text = info.nickName
        itemView.findViewById<TextView>(R.id.item_tv_price).text = PriceFormatter.formatYuan(info.price)
    }

    companion object Creator {

        fun create(parent: ViewGroup) = RankingViewHolder(parent.inflate2(R.layout.item_ranking_list))
    }

}
