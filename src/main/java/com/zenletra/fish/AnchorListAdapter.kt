/*
 * Binds anchor search results on top of BaseListAdapter: setData and addData hand the list to the
 * base class's replaceItems and appendItems, onCreateViewHolder picks the empty-view holder or an
 * anchor row by view type, and onBindViewHolder fills the row from items. One click listener is
 * attached to every row at bind time, so a listener set after rows are bound reaches those rows
 * only when they are bound again.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.GlideLoader
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.AnchorInfo
import com.zenletra.fish.http.entity.bean.LiveStatus
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.fish.util.ViewInflater

/**
 * Anchors found by a search: avatar, name, followers, and a badge while they are live. Each row
 * carries its AnchorInfo as the view tag for the click listener.
 */
class AnchorListAdapter : BaseListAdapter<AnchorInfo>() {

    private var clickListener: View.OnClickListener? = null

    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setData(list: List<AnchorInfo>?) = replaceItems(list)

    fun addData(list: List<AnchorInfo>?) = appendItems(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // emptyType comes from BaseListAdapter; that row shows the text 暂无主播 instead of an anchor.
        return if (viewType == emptyType) {
            EmptyViewHolder.FACTORY.create(parent).apply { setEmptyText("暂无主播") }
        } else {
            AnchorHolder(ViewInflater.inflate(parent, R.layout.item_live_anchor))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty-view holder needs no binding.
        if (holder !is AnchorHolder) return
        val anchor = items[position]
        holder.itemView.tag = anchor
        holder.itemView.setOnClickListener(clickListener)
        // The avatar URL is built from the anchor's image path plus the avatar suffix and shown
        // circle-cropped.
        GlideLoader.load(holder.itemView.context, ImageUrlBuilder.build(anchor.anchorImgUrl, ImageUrlBuilder.avatarSuffix()),
                holder.avatar, RequestOptions().circleCrop())
        holder.name.text = anchor.anchorName
        holder.fans.text = "${LikeCountFormatter.format(anchor.attentionCount)}粉丝"
        // The badge is set to GONE, not left alone, when the anchor is not live, so a recycled row
        // never keeps another anchor's badge.
        holder.living.visibility = if (anchor.liveStatus == LiveStatus.LIVE.status) View.VISIBLE else View.GONE
    }

    class AnchorHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.item_anchor_iv_avatar)
        val name: TextView = view.findViewById(R.id.item_anchor_tv_name)
        val fans: TextView = view.findViewById(R.id.item_anchor_tv_fans)
        val living: TextView = view.findViewById(R.id.item_anchor_tv_living)
    }
}
