/*
 * Binds one order address row for a RecyclerView: bind fills the name, phone and city-plus-address
 * lines when an AddressInfo exists, and otherwise swaps them for an empty-state label, while
 * bindClickListener wires the whole row container. Holders come from the shared FACTORY, which
 * inflates item_order_address into the given parent.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.AddressInfo
import com.zenletra.fish.util.ViewInflater

class AddressViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The listener goes on the row container, so it fires in both the filled and the empty state,
     * and passing null clears it.
     */
    fun bindClickListener(clickListener: View.OnClickListener?) {
        itemView.findViewById<ConstraintLayout>(R.id.item_ly_address).setOnClickListener(clickListener)
    }

    /**
     * Each branch sets all four visibilities, so a recycled holder never shows views left over
     * from the other state.
     */
    fun bind(item: AddressInfo?) {
        if (item != null) {
            itemView.findViewById<ImageView>(R.id.item_iv_icon).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.item_tv_name).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.item_tv_addr).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.item_tv_empty).visibility = View.GONE

            // Name and mobile are joined with two spaces, while city and address below are joined
            // with one.
            itemView.findViewById<TextView>(R.id.item_tv_name).text = item.name + "  " + item.mobile
            itemView.findViewById<TextView>(R.id.item_tv_addr).text = item.getCityStr() + " " + item.address
        } else {
            itemView.findViewById<ImageView>(R.id.item_iv_icon).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_name).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_addr).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_empty).visibility = View.VISIBLE
        }
    }

    class Factory {
        fun create(viewGroup: ViewGroup): AddressViewHolder {
            val view = ViewInflater.inflate(viewGroup, R.layout.item_order_address)
            return AddressViewHolder(view)
        }
    }

    companion object {
        val FACTORY: Factory = Factory()
    }

}
