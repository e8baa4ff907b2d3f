/*
 * Shows one category recommendation as an image row in a RecyclerView. Factory.create inflates
 * item_prod_header and wraps it. bindCategory then loads picUrl, with suffix1080 appended, into
 * item_iv_category, using ic_ph_land as the placeholder.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.http.entity.bean.CategoryRecommendInfo
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.ViewInflater

class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bindCategory(info: CategoryRecommendInfo?) {
        // A null info returns early, so a recycled view keeps the image it showed before.
        if (info == null) return
        ImageLoader.loadUrlWithPlaceholder(
                itemView.context,
                ImageUrls.appendSuffix(info.picUrl, ImageUrls.suffix1080),
                itemView.findViewById(R.id.item_iv_category),
                R.drawable.ic_ph_land)
    }

    companion object Factory {
        // The name the adapters use for this companion.
        val FACTORY: Factory get() = this

        fun create(parent: ViewGroup): CategoryHolder {
            val view = ViewInflater.inflate2(parent, R.layout.item_prod_header)
            return CategoryHolder(view)
        }
    }
}
