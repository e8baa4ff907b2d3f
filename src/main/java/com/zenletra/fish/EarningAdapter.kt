/*
 * Feeds earning rows to a RecyclerView. It builds the empty-state holder when the view type equals
 * the base adapter's emptyType, and an earning holder otherwise.
 */
package com.zenletra.fish

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.resp.EarningResp

class EarningAdapter : BaseListAdapter<EarningResp.EarningInfo.EarningItem>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) EmptyViewHolder.FACTORY.create(parent)
        else EarningViewHolder.factory.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only earning holders are bound; the empty-state holder is left as inflated.
        if (holder is EarningViewHolder) holder.bind(items[position])
    }
}
