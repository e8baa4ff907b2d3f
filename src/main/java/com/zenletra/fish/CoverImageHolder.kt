/*
 * Shows a single cover image row. Factory.create inflates item_prod_image, and bindCover loads the
 * given URL, with suffix1080 appended, into item_iv_cover without a placeholder.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.ViewInflater

class CoverImageHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bindCover(image: String?) {
        // A null image skips the load, leaving whatever the recycled view last showed.
        if (image == null) return
        ImageLoader.loadUrl(itemView.context,
                ImageUrls.appendSuffix(image, ImageUrls.suffix1080),
                itemView.findViewById(R.id.item_iv_cover))
    }

    companion object Factory {
        // The name the adapters use for this companion.
        val FACTORY: Factory get() = this

        fun create(parent: ViewGroup): CoverImageHolder {
            val view = ViewInflater.inflate2(parent, R.layout.item_prod_image)
            return CoverImageHolder(view)
        }
    }
}
