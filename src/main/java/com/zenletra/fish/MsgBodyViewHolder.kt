/*
 * Fills one message row from a MsgBody with its title, content, a relative timestamp and an
 * optional product thumbnail. It stores the item in the view's tag so that a shared click listener
 * can find it.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.http.entity.bean.MsgBody
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.inflate2

class MsgBodyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup) = MsgBodyViewHolder(parent.inflate2(R.layout.item_msg_freight))
    }

    fun setClickListener(clickListener: View.OnClickListener?) {
        // A null listener is ignored rather than cleared, so a recycled row keeps whatever
        // listener it had.
        if (clickListener != null) {
            itemView.setOnClickListener(clickListener)
        }
    }

    fun bind(item: MsgBody?) {
        // A null item leaves the row unchanged, including content from a previous binding.
        item?.let {
            itemView.tag = item
            itemView.findViewById<TextView>(R.id.msg_tv_title).text = item.title
            itemView.findViewById<TextView>(R.id.msg_tv_content).text = item.content
            // createTime is divided by 1000 before formatting, so 5000 is passed as 5.
            itemView.findViewById<TextView>(R.id.msg_tv_date).text = DateUtil.formatRelativeTime(item.createTime / 1000)
            itemView.findViewById<ImageView>(R.id.msg_iv_prod_logo).visibility =
                when (item.imgUrl.isNullOrEmpty()) {
                    true -> View.GONE
                    // The image load starts as a side effect inside this branch, before VISIBLE is
                    // returned as the view's new visibility.
                    false -> {
                        ImageLoader.loadUrl(
                            itemView.context,
                            ImageUrls.appendSuffix(item.imgUrl, ImageUrls.suffix200),
                            itemView.findViewById(R.id.msg_iv_prod_logo)
                        )
                        View.VISIBLE
                    }
                }
        }
    }

}
