/*
 * Binds LiveListInfo items into cells of item_live_grid, or one empty-state row when
 * BaseListAdapter reports the empty view type. One click listener serves every cell and finds its
 * item through the view tag set at bind time. SpanLookup has to be set on the grid's layout
 * manager for the empty row to stretch across the grid. setData and addData hand lists to
 * BaseListAdapter's replace and append.
 */
package com.zenletra.fish

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.GlideLoader
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.LiveListInfo
import com.zenletra.fish.http.entity.bean.LiveStatus
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.fish.util.ViewInflater

/**
 * Lives as a two-column grid: cover with status and viewers, title (a search hit's keyword
 * highlighted), anchor. Each cell carries its LiveListInfo as the view tag for the click listener;
 * an empty result is one full-width empty row.
 */
class LiveListAdapter : BaseListAdapter<LiveListInfo>() {

    /**
     * One listener shared by all cells; null leaves taps on the cells unhandled.
     */
    private var clickListener: View.OnClickListener? = null

    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setOnItemClickListener(listener: View.OnClickListener?) = setOnClickListener(listener)

    fun setData(list: List<LiveListInfo>?) = replaceItems(list)

    fun addData(list: List<LiveListInfo>?) = appendItems(list)

    /** The empty row takes both columns. */
    inner class SpanLookup : GridLayoutManager.SpanSizeLookup() {
        // Returning 2 fills the row only when the grid has two columns.
        override fun getSpanSize(position: Int) = if (getItemViewType(position) == emptyType) 2 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) {
            EmptyViewHolder.FACTORY.create(parent).apply { setEmptyText("暂无直播") }
        } else {
            LiveHolder(ViewInflater.inflate(parent, R.layout.item_live_grid))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty row is set up in onCreateViewHolder and needs no binding.
        if (holder !is LiveHolder) return
        val live = items[position]
        val context = holder.itemView.context
        // The tag is how the shared listener knows which live was tapped.
        holder.itemView.tag = live
        holder.itemView.setOnClickListener(clickListener)
        GlideLoader.load(context, ImageUrlBuilder.build(live.liveAvatarImgUrl, ImageUrlBuilder.defaultSize()), holder.cover)
        GlideLoader.load(context, ImageUrlBuilder.build(live.anchorAvatar, ImageUrlBuilder.avatarSuffix()), holder.avatar,
                RequestOptions().circleCrop())
        // A when with no else: a new LiveStatus value stops this from compiling until a label is
        // added.
        holder.status.text = when (LiveStatus.newInstance(live.liveStatus)) {
            LiveStatus.LIVE -> "直播中"
            LiveStatus.RESERVE -> "预告"
            LiveStatus.END -> "回放"
        }
        holder.viewCount.text = "${LikeCountFormatter.format(live.viewCount)}观看"
        val highlighted = live.liveNameWithKeyWordHighLight
        // A non-empty highlighted title is parsed as HTML; otherwise the plain name is shown, and
        // a null name becomes "".
        holder.name.text = if (highlighted.isNullOrEmpty()) live.liveName ?: "" else Html.fromHtml(highlighted)
        holder.anchor.text = LikeCountFormatter.truncate(live.anchorName, 8)
    }

    class LiveHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.item_live_iv_cover)
        val status: TextView = view.findViewById(R.id.item_live_tv_status)
        val viewCount: TextView = view.findViewById(R.id.item_live_tv_view_count)
        val name: TextView = view.findViewById(R.id.item_live_tv_name)
        val avatar: ImageView = view.findViewById(R.id.item_live_iv_avatar)
        val anchor: TextView = view.findViewById(R.id.item_live_tv_anchor)
    }
}

/**
 * One anchor's lives use the same grid.
 */
typealias LiveAnchorAdapter = LiveListAdapter
