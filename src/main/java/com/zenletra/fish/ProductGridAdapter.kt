/*
 * Feeds a two-column product grid that can show a full-width recommend row at the top. Once loaded
 * data turns out to be empty, it shows a full-width empty view instead. getItemCount sets
 * hasRecommend and showEmpty as side effects, and getItemViewType and onBindViewHolder read those
 * flags, so both depend on the count being taken first. ProductSpanSizeLookup makes the recommend
 * and empty rows span two columns.
 */
package com.zenletra.fish

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.http.entity.bean.CategoryRecommendInfo
import com.zenletra.fish.http.entity.bean.ProductionInfo

class ProductGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Member variables.
    private var clickListener: View.OnClickListener? = null
    private var recommendInfo: CategoryRecommendInfo? = null
    private var hasRecommend: Boolean = false
    private var showEmpty = false
    /**
     * Stays false until setItems is called, so the empty view never shows before the first load.
     */
    private var loaded = false
    private val TYPE_RECOMMEND: Int = 1
    private val TYPE_ITEM: Int = 2
    private val TYPE_EMPTY = 3
    private val context: Context
    private val items: MutableList<Any>
    private var itemWidth: Int = 0
    private var screenWidth: Int = 0

    init {
        context = AppGlobals.getContext()
        items = mutableListOf()
        ScreenUtil.getScreenWidth(context).also {
            screenWidth = it
            itemWidth = ((screenWidth - DpConverter.dpToPx(12, context)*3) / 2)
        }
    }

    fun getRecommendType(): Int {
        return TYPE_RECOMMEND
    }

    fun getEmptyType(): Int {
        return TYPE_EMPTY
    }

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setItems(list: List<Any>?) {
        // Marks the grid as loaded even when the list is null, which lets the empty view appear.
        loaded = true
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun addItems(list: List<Any>?) {
        // A null list is ignored and, unlike setItems, does not mark the grid as loaded.
        if (list != null) {
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun setRecommendInfo(info: CategoryRecommendInfo) {
        recommendInfo = info
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        var count: Int = items.size
        hasRecommend = false
        recommendInfo?.let {
            count++
            hasRecommend = true
        }
        showEmpty = false
        if (loaded) {
            // Example: loaded with no items and no recommend gives 0, so the count becomes 1 and
            // position 0 is the empty view. A recommend alone gives 1, so no empty view is shown.
            if (count <= 0) {
                showEmpty = true
                count++
            }
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        // showEmpty and hasRecommend cannot both be true, since a recommend makes the count at
        // least 1.
        if (position == 0 && showEmpty) {
            return TYPE_EMPTY
        } else if (position == 0 && hasRecommend) {
            return TYPE_RECOMMEND
        } else {
            return TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_EMPTY) {
            return EmptyViewHolder.FACTORY.create(parent)
        }
        if (viewType == TYPE_RECOMMEND) {
            return CategoryHolder.FACTORY.create(parent)
        }
        return ProductGridHolder.FACTORY.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmptyViewHolder) {
            // The empty view needs no binding.
        } else if (holder is CategoryHolder) {
            val category: CategoryHolder = holder
            category.bindCategory(recommendInfo)
        } else if (holder is ProductGridHolder) {
            val product: ProductGridHolder = holder
            var position = position
            // Shift past the recommend row so that position 1 maps to items[0].
            if (hasRecommend) {
                position -= 1
            }
            // Every element of items must be a ProductionInfo or the cast throws. The flag is the
            // even parity of the shifted index, which follows the grid columns because the only
            // non-product row spans both columns.
            product.bindProduct(items[position] as ProductionInfo, (position % 2) == 0)
            product.setItemClickListener(clickListener)
        }
    }

    /**
     * Takes effect only once it is set on the GridLayoutManager. It is an inner class so it can
     * call the adapter's getItemViewType and read its flags.
     */
    inner class ProductSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {

        override fun getSpanSize(position: Int): Int {
            val type: Int = getItemViewType(position)
            if (type == getRecommendType() || type == getEmptyType()) {
                return 2
            } else {
                return 1
            }
        }
    }
}
