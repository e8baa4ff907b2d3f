/*
 * Holds the empty-state row of a RecyclerView. EmptyViewHolderFactory inflates item_empty, and the
 * setters change its text, text colour, image and optional action button, each found by id in
 * itemView. Each setter touches only its own view, so they can be called in any order and in any
 * combination.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.util.ViewInflater

/**
 * <pre>
 * desc：空数据样式
</pre> *
 */
class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        @JvmField
        val FACTORY = EmptyViewHolderFactory()
    }

    fun setEmptyText(emptyText: String) {
        this.itemView.findViewById<TextView>(R.id.item_tv_empty).apply {
            text = emptyText
        }
    }

    /**
     * color is a resolved colour value, not a resource id.
     */
    fun setEmptyTextColor(color: Int) {
        this.itemView.findViewById<TextView>(R.id.item_tv_empty).apply {
            setTextColor(color)
        }
    }

    /**
     * res is a drawable resource id.
     */
    fun setEmptyImage(res: Int) {
        this.itemView.findViewById<ImageView>(R.id.item_iv_empty).apply {
            setImageResource(res)
        }
    }

    /**
     * The button is made visible only here, and nothing in this class hides it again, so a
     * recycled holder keeps it visible. A null listener removes any earlier click handler.
     */
    fun setButton(buttonText: String, clickListener: View.OnClickListener?) {
        this.itemView.findViewById<TextView>(R.id.item_tv_btn).apply {
            text = buttonText
        }
        this.itemView.findViewById<TextView>(R.id.item_tv_btn).apply {
            visibility = View.VISIBLE
        }
        this.itemView.findViewById<TextView>(R.id.item_tv_btn).apply {
            setOnClickListener(clickListener)
        }
    }

    class EmptyViewHolderFactory {
        fun create(parent: ViewGroup): EmptyViewHolder {
            val view = ViewInflater.inflate2(parent, R.layout.item_empty)
            return EmptyViewHolder(view)
        }
    }
}
