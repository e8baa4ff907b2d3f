/*
 * Shows one identity record (name and ID card number) in a list row. setClickListener sends taps
 * on the row and on its default and delete buttons to one listener. bind tags all three views with
 * the same AuthInfo so that listener can read the record back from the clicked view.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.bean.AuthInfo
import com.zenletra.fish.util.inflate2
import kotlinx.android.synthetic.main.item_auth.view.*

class AuthViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun setClickListener(listener: View.OnClickListener?) {
        itemView.item_tv_default.setOnClickListener(listener)
        itemView.item_tv_delete.setOnClickListener(listener)
        itemView.setOnClickListener(listener)
    }

    fun bind(info: AuthInfo?) {
        if (info != null) {
            itemView.tag = info
            itemView.item_tv_default.tag = info
            itemView.item_tv_delete.tag = info
            itemView.item_tv_name.text = info.name
            itemView.item_tv_id.text = info.identityCard

            // Picks the icon once and applies it on the left of the default button, the same
            // markers the address rows use.
            val drawable = if (info.isDefault()) R.drawable.ic_selected_red else R.drawable.ic_unselected
            itemView.item_tv_default.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): AuthViewHolder {
            val view = parent.inflate2(R.layout.item_auth)
            return AuthViewHolder(view)
        }
    }
}
