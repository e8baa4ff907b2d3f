/*
 * Renders the identity row of an order: bind shows the stored name and ID-card number when an
 * AuthInfo is present, and otherwise shows only an add prompt. Holders are built through FACTORY
 * from item_order_auth.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.AuthInfo
import com.zenletra.fish.util.ViewInflater

class AuthViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The same listener goes on both the identity block and the add prompt, and bind keeps exactly
     * one of them visible, so only one is tappable at a time.
     */
    fun bindClickListener(clickListener: View.OnClickListener?) {
        itemView.findViewById<View>(R.id.item_ly_auth).setOnClickListener(clickListener)
        itemView.findViewById<TextView>(R.id.item_tv_add).setOnClickListener(clickListener)
    }

    fun bind(item: AuthInfo?) {
        if (item != null) {
            itemView.findViewById<TextView>(R.id.item_tv_add).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(R.id.item_ly_auth).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.item_tv_name).text = item.name
            // The card number is shown after the fixed label 身份证 and a space.
            itemView.findViewById<TextView>(R.id.item_tv_id).text = "身份证 " + item.identityCard
        } else {
            itemView.findViewById<RelativeLayout>(R.id.item_ly_auth).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_add).visibility = View.VISIBLE
        }
    }

    class Factory {
        fun create(viewGroup: ViewGroup): AuthViewHolder {
            val view = ViewInflater.inflate(viewGroup, R.layout.item_order_auth)
            return AuthViewHolder(view)
        }
    }

    companion object {
        val FACTORY: Factory = Factory()
    }

}
