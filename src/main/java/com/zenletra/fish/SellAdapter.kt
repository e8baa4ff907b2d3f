/*
 * Feeds sale rows to a RecyclerView. It builds the empty-state holder when the view type equals
 * the base adapter's emptyType, and a sale holder otherwise.
 */
package com.zenletra.fish

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.resp.SellResp

class SellAdapter : BaseListAdapter<SellResp.SellInfo.SellItem>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) EmptyViewHolder.FACTORY.create(parent)
        else SellViewHolder.factory.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only sale holders are bound; the empty-state holder is left as inflated.
        if (holder is SellViewHolder) holder.bind(items[position])
    }
}
