/*
 * Lists CommentInfo entries. The inherited normal type is built as a CommentViewHolder and any
 * other type as an EmptyViewHolder. The stored click listener is attached to each comment row
 * before it is bound.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.CommentInfo

class CommentAdapter2 : BaseListAdapter<CommentInfo>() {
    private var clickListener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == normalType) {
            CommentViewHolder.FACTORY.create(parent)
        } else EmptyViewHolder.FACTORY.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only comment rows are bound here, so an EmptyViewHolder gets no image or text from this
        // adapter.
        if (holder is CommentViewHolder) {
            holder.setClickListener(clickListener)
            holder.bind(items[position])
        }
    }

}
