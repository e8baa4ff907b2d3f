/*
 * Shows activity entries through BaseListAdapter, loading each entry's icon and name into a row.
 * One shared listener handles every row's clicks. The empty view type creates an EmptyViewHolder,
 * but onBindViewHolder never configures it, so it keeps its defaults.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.CustomInfo
import com.zenletra.fish.util.inflate2

/**
 * Activity entries (icon and name); each row carries its CustomInfo as tag for the click listener.
 */
class CustomAdapter : BaseListAdapter<CustomInfo>() {

    /**
     * Captured by each row at bind time; rows bound before a change keep the old listener until
     * they are rebound.
     */
    private var clickListener: View.OnClickListener? = null

    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyType) EmptyViewHolder.FACTORY.create(parent)
        else CustomHolder(parent.inflate2(R.layout.item_custom))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // EmptyViewHolder is not bound here, unlike the other list adapters, which set an empty
        // image and text.
        if (holder is CustomHolder) holder.bind(items[position], clickListener)
    }

    class CustomHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(info: CustomInfo, listener: View.OnClickListener?) {
            itemView.tag = info
            itemView.setOnClickListener(listener)
            // The icon loads without a placeholder, unlike the product lists.
            ImageLoader.loadUrl(itemView.context, info.icon, itemView.findViewById(R.id.item_iv_icon))
            itemView.findViewById<TextView>(R.id.item_tv_name).text = info.name
        }
    }
}
