/*
 * Lists the items of a comment request. Rows of normalType use CommentViewHolder, other rows get a
 * placeholder that is left as inflated.
 */
package com.zenletra.fish

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.req.CommentReq
import com.zenletra.fish.order.holder.CommentViewHolder

class CommentAdapter() : BaseListAdapter<CommentReq.Item>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than normalType creates the empty placeholder.
        return if (viewType == normalType)
        CommentViewHolder.create(parent)
        else
        EmptyViewHolder.FACTORY.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommentViewHolder) {
            holder.bind(items[position])
        }
    }
}
