/*
 * Shows one slot in a refund picture picker. An empty slot shows a camera icon and hides the
 * remove button, while a filled slot loads its picture and shows the button.
 * setRemoveClickListener sends taps on the slot and on the remove button to one listener. Tags
 * tell them apart: the slot holds the url or null, and the button holds the url only when the slot
 * is filled.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zenletra.fish.R
import com.zenletra.fish.util.ViewInflater

class RefundImageHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup): RefundImageHolder {
            return RefundImageHolder(ViewInflater.inflate2(parent, R.layout.item_refund_image))
        }
    }

    fun setRemoveClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
        itemView.findViewById<ImageView>(R.id.refund_iv_remove).setOnClickListener(listener)
    }

    fun bindImage(url: String?) {
        itemView.tag = url
        val removeView = itemView.findViewById<ImageView>(R.id.refund_iv_remove)
        // Both null and empty strings count as an empty slot.
        if (url.isNullOrEmpty()) {
            removeView.tag = null
            itemView.findViewById<ImageView>(R.id.refund_iv_cover).setImageResource(R.drawable.ic_camera)
        } else {
            removeView.tag = url
            // Glide skips its disk cache for this picture and center-crops it into the cover.
            Glide.with(itemView.context).load(url).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()).into(itemView
                    .findViewById<ImageView>(R.id.refund_iv_cover))
        }
        removeView.visibility = if (url.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
