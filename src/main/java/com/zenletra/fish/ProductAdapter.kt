/*
 * Drives a RecyclerView that shows an optional banner row ahead of a product grid, or else a
 * single empty-state row. getItemCount works out the layout and stores it in hasBanner and
 * showEmptyState. getItemViewType and onBindViewHolder read those flags, so they rely on
 * RecyclerView asking for the count first. ProductSpanSizeLookup maps the view types to grid
 * spans, and refreshBanner reaches the banner holder remembered from the last bind.
 */
package com.zenletra.fish

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.http.entity.bean.BannerInfo
import com.zenletra.fish.http.entity.bean.ProductionInfo
import java.util.ArrayList

class ProductAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val appContext: Context = AppGlobals.appContext
    private val productions: MutableList<ProductionInfo>
    private val viewTypeBanner = 1
    private val viewTypeProduct = 2
    private val viewTypeEmpty = 3
    private var bannerViewHolder: BannerViewHolder? = null
    private var hasBanner = false
    private var banners: List<BannerInfo>? = null
    /**
     * Stays false until the first setProductions, so no empty-state row appears before a load.
     */
    private var loaded = false
    private var showEmptyState = false

    private var itemClickListener: View.OnClickListener? = null

    lateinit var onBannerChange: BannerCallback<BannerInfo, BannerInfo, Unit>

    init {
        productions = ArrayList()
    }

    fun setItemClickListener(listener: View.OnClickListener?) {
        itemClickListener = listener
    }

    fun setProductions(list: List<ProductionInfo>?) {
        loaded = true
        productions.clear()
        if (list != null) {
            productions.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun addProductions(list: List<ProductionInfo>?) {
        if (list != null) {
            productions.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun setBanners(banners: List<BannerInfo>?) {
        this.banners = banners
        notifyDataSetChanged()
    }

    fun refreshBanner() {
        if (bannerViewHolder != null) {
            // Does nothing until a banner row has been bound.
            bannerViewHolder!!.autoScroll()
        }
    }

    override fun getItemCount(): Int {
        var count = 0
        hasBanner = false
        // For example, two banners and three products give 1 + 3 = 4 rows. Once loaded, no banners
        // and no products give one empty row, while banners with no products give only the banner
        // row.
        if (banners != null && !banners!!.isEmpty()) {
            hasBanner = true
            count = 1
        }
        count += productions.size
        showEmptyState = false
        if (loaded && count == 0) {
            showEmptyState = true
            count = 1
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        if (showEmptyState && position == 0) {
            return viewTypeEmpty
        }
        if (hasBanner && position == 0) {
            return viewTypeBanner
        }
        return viewTypeProduct
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == viewTypeBanner) {
            BannerViewHolder.Companion.FACTORY.create(parent).also {
                onBannerChange = onBannerChange
            }
        } else if (viewType == viewTypeEmpty) {
            EmptyViewHolder.Companion.FACTORY.create(parent)
        } else ProductGridHolder.FACTORY.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var position = position
        if (hasBanner) {
            // Shifts adapter positions to product indexes, so with a banner, row 1 binds
            // productions[0]. The empty row appears only when there is no banner, and it binds
            // nothing.
            position--
        }
        if (holder is BannerViewHolder) {
            holder.setBanners(banners)
            bannerViewHolder = holder
        } else if (holder is ProductGridHolder) {
            holder.setItemClickListener(itemClickListener)
            // The Boolean is true for even product indexes 0, 2, 4, counted after the banner
            // shift.
            holder.bindProduct(productions[position], position % 2 == 0)
        }
    }

    /**
     * For a two-column grid: the banner and empty rows take the whole row, products one column.
     */
    inner class ProductSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (getItemViewType(position) == viewTypeProduct) 1 else 2
        }
    }
}
