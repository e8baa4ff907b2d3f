/*
 * Binds one CommentInfo into a comment row: a circle-cropped avatar from a size-suffixed URL, then
 * the nickname, the formatted comment time and the content. The factory inflates the row layout,
 * and setClickListener wires only the more icon. bind stores the comment in that icon's tag so a
 * shared listener can tell which comment was tapped.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.http.entity.bean.CommentInfo
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.inflate2

class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setClickListener(listener: View.OnClickListener?) {
        itemView.findViewById<ImageView>(R.id.item_iv_more).setOnClickListener(listener)
    }

    fun bind(info: CommentInfo?) {
        // A null info changes nothing, so a recycled row keeps showing the comment it was last
        // bound to.
        info?.let {
            val more = itemView.findViewById<ImageView>(R.id.item_iv_more)
            more.tag = it
            ImageLoader.loadWithOptions(
                itemView.context,
                ImageUrls.appendSuffix(it.userAvatar, ImageUrls.imgSuffix200),
                itemView.findViewById<ImageView>(R.id.item_iv_avatar),
                RequestOptions().circleCrop()
            )
            itemView.findViewById<TextView>(R.id.item_tv_nickname).text = it.nickName
            // commentTime is passed to DateUtil.formatMillis together with the ISO date pattern.
            itemView.findViewById<TextView>(R.id.item_tv_date).text = DateUtil.formatMillis(
                it.commentTime,
                DateUtil.getIsoDateFormat()
            )
            itemView.findViewById<TextView>(R.id.item_tv_content).text = it.content
        }
    }

    companion object FACTORY {
        fun create(parent: ViewGroup): CommentViewHolder {
            val view: View = parent.inflate2(R.layout.item_comment_prod)
            return CommentViewHolder(view)
        }
    }
}
