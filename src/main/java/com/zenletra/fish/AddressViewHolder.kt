/*
 * Shows one saved address in a list row and passes its taps to one listener supplied by the
 * caller. Call create to inflate the row, then setClickListener and bind. bind stores the
 * AddressInfo as the tag of the row and of its delete, edit and default buttons, so the shared
 * listener can tell which address and which action was tapped.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.AddressInfo
import com.zenletra.fish.util.inflate2
import kotlinx.android.synthetic.main.item_address.view.*

class AddressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var address: AddressInfo? = null

    fun setClickListener(listener: View.OnClickListener?) {
        itemView.setOnClickListener(listener)
        // The safe cast gives null when the listener does not also handle long clicks, so no
        // long-click handler is set in that case.
        itemView.setOnLongClickListener(listener as? View.OnLongClickListener)
        itemView.addr_tv_delete.setOnClickListener(listener)
        itemView.addr_tv_edit.setOnClickListener(listener)
        itemView.addr_tv_default.setOnClickListener(listener)
    }

    fun bind(info: AddressInfo?) {
        // A null info changes nothing, so the row keeps whatever it showed before.
        if (info != null) {
            address = info
            itemView.tag = address
            itemView.addr_tv_delete.tag = address
            itemView.addr_tv_edit.tag = address
            itemView.addr_tv_default.tag = address
            itemView.addr_tv_name.text = info.name
            itemView.addr_tv_phone.text = info.mobile
            itemView.addr_tv_addr.text = "${info.getCityStr()} ${info.address}"
            // A red tick marks the default address and a plain circle marks the others.
            if (info.isDefault()) {
                itemView.addr_tv_default.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selected_red, 0, 0, 0)
            } else {
                itemView.addr_tv_default.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unselected, 0, 0, 0)
            }
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): AddressViewHolder {
            val view = parent.inflate2(R.layout.item_address)
            return AddressViewHolder(view)
        }
    }
}
