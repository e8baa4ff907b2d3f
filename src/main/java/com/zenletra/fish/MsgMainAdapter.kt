/*
 * Shows the message-center overview, one MsgMainViewHolder per MsgMainResp. It reads directly from
 * the list passed in, so a caller that changes that list must call refresh to redraw.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.resp.MsgMainResp

class MsgMainAdapter(private val items: ArrayList<MsgMainResp>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var clickListener: View.OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder builds only a MsgMainViewHolder, whatever the view
        // type.
        bindHolder(holder as MsgMainViewHolder, position)
    }

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun refresh() = notifyDataSetChanged()

    override fun getItemCount(): Int {
        return this.items.size
    }

    fun bindHolder(viewHolder: MsgMainViewHolder, pos: Int) {
        viewHolder.itemView.setOnClickListener(this.clickListener)
        // isLast is true only for the final position, for example position 2 of 3 items, so that
        // row hides its divider.
        viewHolder.bind(this.items[pos], pos == this.items.size - 1)
    }

    fun createHolder(parent: ViewGroup, type: Int): MsgMainViewHolder {
        return MsgMainViewHolder.create(parent)
    }

}
