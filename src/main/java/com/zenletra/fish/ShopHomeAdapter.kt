/*
 * Holds one mixed list that setItems replaces and appendItems extends for paging, and each change
 * triggers a full refresh. The view type is chosen per element by its class, so the header appears
 * wherever a ShopInfo sits in the list. SpanLookup must be installed on a two-column
 * GridLayoutManager for the header to span the row. The cover, edit button, live badge and product
 * cards all report to one click listener, which has to tell them apart by the view it receives.
 */
package com.zenletra.fish

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.GlideLoader
import com.zenletra.fish.http.entity.bean.LiveStatus
import com.zenletra.fish.http.entity.resp.ItemResp
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

/**
 * The shop home grid: the shop header (SellerResp.ShopInfo, full width) and then product cards
 * (ItemResp.ProdItem, two per row, the card's tag is its item). The header is transparent over the
 * activity's cover picture, which it loads.
 */
class ShopHomeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Elements of any class; one that is neither ShopInfo nor ProdItem gets a product holder that
     * bind leaves untouched.
     */
    private val items = mutableListOf<Any>()
    private var clickListener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setItems(list: List<Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * A null list is ignored; an empty one still triggers a refresh.
     */
    fun appendItems(list: List<Any>?) {
        if (list != null) {
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int) = if (items[position] is SellerResp.ShopInfo) TYPE_HEADER else TYPE_PROD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            HeaderHolder(ViewInflater.inflate(parent, R.layout.item_shop_home_header))
        } else {
            ProdHolder(ViewInflater.inflate(parent, R.layout.item_prod_grid_large))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is HeaderHolder && item is SellerResp.ShopInfo) {
            holder.name.text = item.shopName ?: ""
            holder.summary.text = item.shopSummary ?: ""
            // Falls back to the owner's avatar only when shopAvatar is null, not when it is empty.
            GlideLoader.load(holder.itemView.context, item.shopAvatar ?: item.shopOwnerAvatar, holder.avatar)
            // The badge shows only when liveStatus equals LiveStatus.LIVE.status; any other value
            // hides it.
            holder.live.visibility = if (item.liveStatus == LiveStatus.LIVE.status) View.VISIBLE else View.GONE
            // Only the owner may edit the shop.
            holder.edit.visibility = if (item.shopOwnerId == UserManager.current().userId) View.VISIBLE else View.GONE
            // These three views get no tag, so the listener must identify them by id.
            holder.cover.setOnClickListener(clickListener)
            holder.edit.setOnClickListener(clickListener)
            holder.live.setOnClickListener(clickListener)
            val context = holder.itemView.context
            // The cover picture lives in the activity's layout, outside the list, so it loads only
            // when the context is an Activity. It is skipped when shopCover is null or empty, and
            // when shop_head_bg_view is not found; in those cases the previous picture stays.
            if (!item.shopCover.isNullOrEmpty() && context is Activity) {
                context.findViewById<ImageView>(R.id.shop_head_bg_view)?.let {
                    GlideLoader.load(context, item.shopCover, it)
                }
            }
        } else if (holder is ProdHolder && item is ItemResp.ProdItem) {
            holder.title.text = item.name ?: ""
            // Shows the stock count, e.g. storageNum 12 gives "库存 12".
            holder.subtitle.text = "库存 ${item.storageNum}"
            holder.price.text = PriceFormatter.formatYuan(item.showPrice)
            GlideLoader.load(holder.itemView.context, item.picUrl, holder.image)
            holder.itemView.tag = item
            holder.itemView.setOnClickListener(clickListener)
        }
    }

    override fun getItemCount() = items.size

    /** The header spans both columns. */
    inner class SpanLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * Span 2 assumes the grid has two columns: the header fills a row, and products pair up
         * one column each.
         */
        override fun getSpanSize(position: Int) = if (getItemViewType(position) == TYPE_HEADER) 2 else 1
    }

    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: View = itemView.findViewById(R.id.shop_head_bg)
        val avatar: ImageView = itemView.findViewById(R.id.shop_head_iv_avatar)
        val name: TextView = itemView.findViewById(R.id.shop_head_tv_name)
        val summary: TextView = itemView.findViewById(R.id.shop_head_tv_summary)
        val edit: View = itemView.findViewById(R.id.rl_shop_edit)
        val live: View = itemView.findViewById(R.id.iv_hint_live)
    }

    class ProdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item_iv_prod)
        val title: TextView = itemView.findViewById(R.id.item_tv_title)
        val subtitle: TextView = itemView.findViewById(R.id.item_tv_subtitle)
        val price: TextView = itemView.findViewById(R.id.item_tv_price)
    }

    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_PROD = 2
    }
}
