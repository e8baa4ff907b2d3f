/*
 * Shows a ranking list with one fixed header row above the items held by BaseListAdapter. Position
 * 0 is always the header, and every later position p maps to items[p - 1]. getItemCount,
 * getItemViewType and onBindViewHolder must all keep this one-row shift.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.RankingInfo

class RankingAdapter: BaseListAdapter<RankingInfo>() {

    private var clickListener: View.OnClickListener? = null

    /**
     * Compared against viewType in onCreateViewHolder, so it must differ from normalType, or list
     * rows would be built as headers.
     */
    private val headerType = 3

    fun setClickListener(listener: View.OnClickListener?) { clickListener = listener }

    override fun getItemCount(): Int {
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            headerType
        } else {
            normalType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == headerType) {
            RankingHeaderViewHolder.create(parent)
        } else {
            RankingViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RankingViewHolder) {
            // Subtracts the header row, so position 1 binds items[0].
            holder.bind(items[position - 1])
        } else if (holder is RankingHeaderViewHolder) {
            // Do nothing
        }
    }

}
