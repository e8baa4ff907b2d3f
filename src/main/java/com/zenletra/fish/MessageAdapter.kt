package com.zenletra.fish

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.live.holder.LiveMessageHolder

/**
 * A live room's chat list. It shows the list it is given, which the room view changes and then
 * announces through notifyDataChanged.
 */
class MessageAdapter(private val list: List<Any>) : RecyclerView.Adapter<LiveMessageHolder>() {

    private var listener: LiveMessageHolder.MessageHolderListener? = null

    fun setMessageHolderListener(listener: LiveMessageHolder.MessageHolderListener?) {
        this.listener = listener
    }

    fun notifyDataChanged() = notifyDataSetChanged()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LiveMessageHolder.create(parent)

    override fun onBindViewHolder(holder: LiveMessageHolder, position: Int) {
        holder.bind(list[position], listener)
    }

    override fun getItemCount() = list.size
}
