/*
 * Binds MsgBody rows through MsgBodyViewHolder. When the base class reports emptyType, it shows an
 * empty holder with only a no-messages text.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.MsgBody

class MsgAdapter : BaseListAdapter<MsgBody>() {

    private var clickListener: View.OnClickListener? = null

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MsgBodyViewHolder -> {
                holder.bind(items[position])
                // The listener is applied after bind, which has already stored the MsgBody in the
                // row's tag for the listener to read.
                holder.setClickListener(this.clickListener)
            }
            is EmptyViewHolder -> {
                holder.setEmptyText("暂无消息")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            emptyType -> EmptyViewHolder.FACTORY.create(parent)
            else -> MsgBodyViewHolder.create(parent)
        }
    }

}
