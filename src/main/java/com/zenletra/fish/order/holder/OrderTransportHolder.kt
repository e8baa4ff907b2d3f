/*
 * Shows a sub-order summary row. create inflates the layout and setTransportClickListener wires
 * row clicks. bindTransport fills in the order number, the status title looked up through
 * OrderStatus, the first item's picture and the item count.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.SubOrder
import com.zenletra.fish.util.ViewInflater

class OrderTransportHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        // The name the adapters use for this companion.
        val factory: Companion get() = this

        fun create(parent: ViewGroup): OrderTransportHolder {
            return OrderTransportHolder(ViewInflater.inflate2(parent, R.layout.item_order_transport))
        }
    }

    fun setTransportClickListener(listener: View.OnClickListener?) {
        itemView.setOnClickListener(listener)
    }

    fun bindTransport(order: SubOrder?) {
        if (order == null) return
        // A null order or a null subOrderDO returns before anything is written. The tag is the
        // inner sub-order rather than the SubOrder wrapper, so click listeners read that object.
        val sub = order.subOrderDO ?: return
        itemView.tag = sub
        itemView.findViewById<TextView>(R.id.item_tv_id).text = "订单号 ${sub.subOrderNo}"
        val status = OrderStatus.fromCode(sub.orderStatus)
        itemView.findViewById<TextView>(R.id.item_tv_status).text = status.title
        // Only the first item's picture is loaded. A null or empty item list leaves the cover
        // untouched.
        sub.orderItemSkuList?.getOrNull(0)?.apply {
            ImageLoader.loadUrl(itemView.context, picUrl, itemView.findViewById(R.id.item_iv_cover))
        }
        itemView.findViewById<TextView>(R.id.item_tv_count).text = "共${sub.countNumber}件商品"
    }
}
