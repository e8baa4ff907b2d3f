/*
 * Holds the ranking header row inflated from item_ranking_header; RankingAdapter creates it for
 * position 0 and binds no data to it.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup

import com.zenletra.fish.util.inflate2

class RankingHeaderViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

    companion object Creator {

        fun create(parent: ViewGroup) = RankingHeaderViewHolder(parent.inflate2(R.layout.item_ranking_header))
    }
}
