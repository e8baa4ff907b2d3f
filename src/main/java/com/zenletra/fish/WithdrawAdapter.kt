/*
 * Lists withdrawal records, showing a withdrawal row per item or an empty-state row with its own
 * image.
 */
package com.zenletra.fish

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.WithdrawInfo

class WithdrawAdapter : BaseListAdapter<WithdrawInfo>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) {
            EmptyViewHolder.FACTORY.create(parent)
        } else {
            WithdrawViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is WithdrawViewHolder -> holder.bind(items[position])
            is EmptyViewHolder -> {
                holder.setEmptyImage(R.drawable.ic_empty_auth)
            }
        }
    }
}
