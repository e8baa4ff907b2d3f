/*
 * Binds one RefundSkuInfo into an after-sale list row: the order number, a bracketed refund type
 * before the status title, the cover image and the count.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.RefundSkuInfo
import com.zenletra.fish.order.refund.RefundStatus
import com.zenletra.fish.order.refund.RefundType
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.ViewInflater

/**
 * A row of the after-sale list: order number, refund type and status, and the refunded SKU.
 */
class RefundSkuHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup): RefundSkuHolder {
            return RefundSkuHolder(ViewInflater.inflate2(parent, R.layout.item_order_refund))
        }
    }

    fun bindRefund(info: RefundSkuInfo) {
        // The tag lets the list's click listener open this SKU's refund detail.
        itemView.tag = info
        itemView.findViewById<TextView>(R.id.item_tv_date).text = "订单号 ${info.orderNo}"
        // The default return type labels the row 退货退款 and any other code 退款, giving a status such
        // as "[退款] " followed by the title.
        val typeTxt = if (info.returnType == RefundType.defaultType()) "退货退款" else "退款"
        itemView.findViewById<TextView>(R.id.item_tv_status).text =
                "[$typeTxt] ${RefundStatus.fromStatus(info.returnStatus).title}"
        // The cover is loaded from picUrl with suffix200 appended, as on the detail row.
        ImageLoader.loadUrl(itemView.context, ImageUrls.appendSuffix(info.picUrl, ImageUrls.suffix200),
                itemView.findViewById(R.id.item_iv_cover))
        itemView.findViewById<TextView>(R.id.item_tv_title).text = info.itemName
        // The quantity gets an x prefix, so 2 shows as x2.
        itemView.findViewById<TextView>(R.id.item_tv_count).text = "x${info.quantity}"
    }
}
