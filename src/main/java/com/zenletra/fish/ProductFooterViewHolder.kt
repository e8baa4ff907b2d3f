/*
 * Holds the product detail footer row, whose only wiring is the shared click listener on its
 * qualification frame.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.util.inflate2

class ProductFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setClickListener(listener: View.OnClickListener?) {
        // The footer row itself gets no listener, so only this frame responds to taps.
        itemView.findViewById<FrameLayout>(R.id.prod_ly_qualification).setOnClickListener(listener)
    }

    companion object FACTORY {
        fun create(parent: ViewGroup): ProductFooterViewHolder {
            val view: View = parent.inflate2(R.layout.item_prod_detail_footer)
            return ProductFooterViewHolder(view)
        }
    }
}
