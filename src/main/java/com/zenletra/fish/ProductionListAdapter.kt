/*
 * Shows a grid of products below a single recruit header that is always present. Position 0 is the
 * header and each later position maps to `products[position - 1]`. `ProductSpanSizeLookup` lets
 * the header span two columns while each product takes one.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.ProductionInfo

class ProductionListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds copies of the references passed to `setProducts`, so later changes to the caller's
     * list do not show here.
     */
    private var products = mutableListOf<ProductionInfo>()
    private var clickListener: View.OnClickListener? = null

    private val typeHeader = 1
    private val typeItem = 2

    fun getTypeHeader(): Int {
        return typeHeader
    }

    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setProducts(list: List<ProductionInfo>?) {
        products.clear()
        // A null list leaves the grid with only the header.
        list?.run {
            products.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The extra row is the header, so an empty product list still gives a count of 1.
        return products.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            typeHeader
        } else {
            typeItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == typeHeader) {
            RecruitHeaderViewHolder.factory.create(parent)
        } else {
            RecruitProductViewHolder.factory.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RecruitHeaderViewHolder -> {
                holder.bindInviter()
            }
            is RecruitProductViewHolder -> {
                val index = position - 1
                // The flag is true for even product indexes (0, 2, 4 …) and false for odd ones.
                holder.bindInfo(products[index], index % 2 == 0)
                holder.bindClickListener(clickListener)
            }
        }
    }

    inner class ProductSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Returns 2 for the header and 1 for products, which assumes a two-span grid.
            return if (getItemViewType(position) == getTypeHeader()) {
                2
            } else {
                1
            }
        }
    }
}
