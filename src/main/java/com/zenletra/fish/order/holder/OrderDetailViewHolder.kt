/*
 * Fills the header card of an order detail screen from an OrderSubResp. Status, order number and
 * copy tag come from subOrder, while date, consignee and address come from order. The copy
 * button's tag carries the order number, so the listener passed to setCopyClickListener can read
 * it from the clicked view.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.resp.OrderSubResp
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.inflate2

class OrderDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The listener receives the copy view, whose tag bind sets to the sub-order's number.
     */
    fun setCopyClickListener(listener: View.OnClickListener?) {
        itemView.findViewById<TextView>(R.id.order_tv_copy).setOnClickListener(listener)
    }

    fun bind(resp: OrderSubResp?) {
        if (resp != null) {
            // A missing sub-order is treated as status 0 before OrderStatus.fromStatus maps it.
            val status = OrderStatus.fromStatus(resp.subOrder?.orderStatus ?: 0)
            itemView.findViewById<TextView>(R.id.order_tv_status).text = status.title
            itemView.findViewById<TextView>(R.id.order_tv_status)
                .setCompoundDrawablesWithIntrinsicBounds(status.image, 0, 0, 0)

            itemView.findViewById<TextView>(R.id.order_tv_id).text = "订单编号：${resp.subOrder?.orderNo}"
            // A missing order or creation time is passed to the date formatter as 0.
            itemView.findViewById<TextView>(R.id.order_tv_date).text =
                "下单时间：${DateUtil.formatMonthDay(resp.order?.createTime ?: 0L)}"
            // Refreshed on each bind, so a reused holder copies the current order's number.
            itemView.findViewById<TextView>(R.id.order_tv_copy).tag = resp.subOrder?.orderNo
            itemView.findViewById<TextView>(R.id.order_tv_name).text =
                "${resp.order?.consigneeName} ${resp.order?.consigneeTele}"
            // The four address parts are joined with no separator between them.
            itemView.findViewById<TextView>(R.id.order_tv_addr).text =
                "${resp.order?.consigneeProvince}${resp.order?.consigneeCity}${resp.order?.consigneeArea}${resp.order?.consigneeAddress}"
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): OrderDetailViewHolder {
            val view = parent.inflate2(R.layout.item_order_header_detail)
            return OrderDetailViewHolder(view)
        }
    }
}
