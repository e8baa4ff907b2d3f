/*
 * Shows a public list that its owner edits directly and then refreshes with notifyDataChanged.
 * Strings are pictures, and any other element is drawn as the add cell. Each delete icon carries
 * its index as tag, and the add cell reports to the same click listener, so the listener tells
 * them apart by view. setDescription and setShowMainTag don't refresh anything; they take effect
 * on the next bind.
 */
package com.zenletra.fish

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.GlideLoader
import com.zenletra.fish.util.ViewInflater

/**
 * The cells of ShopPhotoGalleryView: picture urls (String) and, after them, the add cell (any Int
 * marker). Pictures carry a delete icon whose tag is their position.
 */
class ShopPhotoAdapter : RecyclerView.Adapter<ShopPhotoAdapter.PhotoHolder>() {

    /**
     * Edited by the owner, not by this adapter; refresh after each change.
     */
    val items: MutableList<Any> = arrayListOf()

    private var clickListener: View.OnClickListener? = null
    private var desc = ""
    /**
     * 0 keeps the text size from the layout.
     */
    private var descTextSize = 0f
    private var showMainTag = false

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /** The add cell's caption and its size in pixels. */
    fun setDescription(desc: String, textSize: Float) {
        this.desc = desc
        this.descTextSize = textSize
    }

    /** Marks the first picture as the main one. */
    fun setShowMainTag(show: Boolean) {
        showMainTag = show
    }

    /** No add cell left: every cell holds a picture. */
    fun isFull() = items.none { it !is String }

    fun notifyDataChanged() = notifyDataSetChanged()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
        return PhotoHolder(ViewInflater.inflate(parent, R.layout.item_shop_photo))
    }

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        val item = items[position]
        if (item is String) {
            holder.addView.visibility = View.GONE
            holder.photo.visibility = View.VISIBLE
            holder.delete.visibility = View.VISIBLE
            // The index as of this bind. After a removal, the owner must rebind everything so that
            // later cells' tags match their new positions.
            holder.delete.tag = position
            holder.delete.setOnClickListener(clickListener)
            // The tag appears only on the picture at index 0, and only when setShowMainTag(true)
            // was called.
            holder.mainTag.visibility = if (showMainTag && position == 0) View.VISIBLE else View.GONE
            GlideLoader.load(holder.itemView.context, item, holder.photo)
        } else {
            holder.addView.visibility = View.VISIBLE
            holder.addView.setOnClickListener(clickListener)
            holder.photo.visibility = View.GONE
            holder.delete.visibility = View.GONE
            holder.mainTag.visibility = View.GONE
            holder.desc.text = desc
            // Only a positive size overrides the layout's, and it is applied in pixels.
            if (descTextSize > 0) {
                holder.desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize)
            }
        }
    }

    /** Every cell takes one column. */
    inner class PhotoSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int) = 1
    }

    class PhotoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo: ImageView = itemView.findViewById(R.id.photo_iv_img)
        val delete: ImageView = itemView.findViewById(R.id.delete_img_icon)
        val addView: View = itemView.findViewById(R.id.add_img_icon)
        val desc: TextView = itemView.findViewById(R.id.photo_tv_desc)
        val mainTag: TextView = itemView.findViewById(R.id.photo_tv_main_tag)
    }
}
