/*
 * Shows ProdCollectionInfo entries in a RecyclerView. The inherited empty type gets an
 * EmptyViewHolder with its own image and text, and every other type gets a
 * ProdCollectionViewHolder. Rows come from the inherited items list, and one stored click listener
 * is handed to each product row when it is bound.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.ProdCollectionInfo

class CollectionAdapter : BaseListAdapter<ProdCollectionInfo>() {
    private var clickListener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun removeCollection(prod: ProdCollectionInfo) {
        // Removal matches by element equality, then notifyDataSetChanged rebinds every row instead
        // of animating the single removal.
        items.remove(prod)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == emptyType) {
            return EmptyViewHolder.FACTORY.create(parent)
        }
        return ProdCollectionViewHolder.FACTORY.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProdCollectionViewHolder) {
            holder.bind(items[position])
            holder.setClickListener(clickListener)
        } else if (holder is EmptyViewHolder) {
            holder.setEmptyImage(R.drawable.ic_empty_collection)
            holder.setEmptyText("您还没有任何收藏呢~\n赶快去挑选吧！")
        }
    }
}
