/*
 * Lays out a product detail list: a header at position 0, one cover image per picture, and a
 * footer last. The header is bound from the product, the latest comment and the coupons.
 * getItemCount recomputes footerPosition, which getItemViewType reads, so the types are correct
 * only after the count has been taken. The header setters refresh just position 0, while
 * setPictures redraws everything.
 */
package com.zenletra.fish

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.CouponInfo
import com.zenletra.fish.http.entity.bean.ProductionDetailInfo
import com.zenletra.fish.http.entity.resp.CommentRecentResp

class ProductDetailAdapter(private val activity: Activity)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var clickListener: View.OnClickListener? = null
    // 商品详情信息.
    private var production: ProductionDetailInfo? = null
    // 最新评论.
    private var recentComment: CommentRecentResp.CommentRecent? = null
    // 优惠券.
    private var coupons: MutableList<CouponInfo>? = null
    private val TYPE_HEADER = 1
    private val TYPE_FOOTER = 2
    private val TYPE_OFFSET = 10
    // 商品介绍图.
    private val pictures: MutableList<String>
    /**
     * Starts at 1, which matches the two-item count when there are no pictures.
     */
    private var footerPosition = 1

    init {
        pictures = mutableListOf()
    }

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setPictures(list: List<String>?) {
        pictures.clear()
        list?.let {
            pictures.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun setProduction(production: ProductionDetailInfo) {
        this.production = production
        // Only the header shows this data, so only position 0 is rebound.
        notifyItemChanged(0)
    }

    fun setRecentComment(comment: CommentRecentResp.CommentRecent) {
        this.recentComment = comment
        notifyItemChanged(0)
    }

    fun setCoupons(list: List<CouponInfo>) {
        // toMutableList makes a new list, so later changes to the caller's list are not seen.
        this.coupons = list.toMutableList()
        notifyItemChanged(0)
    }

    override fun getItemCount(): Int {
        // The header and footer add 2: three pictures give a count of 5 and a footerPosition of 4.
        var count = pictures.size + 2
        footerPosition = count - 1
        return count
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_HEADER
        }
        if (position == footerPosition) {
            return TYPE_FOOTER
        }
        // Each picture position gets its own type, 11 to 13 for positions 1 to 3, so a cover
        // holder is reused only at the same position. The offset of 10 keeps these types clear of
        // the header and footer types.
        return TYPE_OFFSET + position
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_HEADER -> {
                return ProductionDetailHolder.FACTORY
                    .create(activity, parent)
            }
            TYPE_FOOTER -> {
                return ProductFooterViewHolder.FACTORY.create(parent)
            }
            else -> {
                return CoverImageHolder.FACTORY.create(parent)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProductionDetailHolder) {
            holder.setClickListeners(clickListener)
            holder.bindProduction(production)
            // The comment and coupons are bound only once they have been set, while production is
            // passed even when it is still null.
            recentComment?.let {
                holder.bindComment(it)
            }
            coupons?.let {
                holder.bindCoupons(it)
            }
        } else if (holder is ProductFooterViewHolder) {
            holder.setClickListener(clickListener)
        } else if (holder is CoverImageHolder) {
            // Subtract 1 because the header occupies position 0.
            val logo = pictures.get(position - 1)
            holder.bindCover(logo)
        }
    }
}
