/*
 * Renders one refund order row. create inflates the item layout. bindRefund fills in the order
 * number, a bracketed type label, a status label, and the picture, name and quantity of the first
 * returned item. The status text comes from matching returnStatus against the RefundCodes
 * constants.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.OrderRefund
import com.zenletra.fish.util.ViewInflater

class OrderRefundHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        // The name OrderRefundAdapter reaches create by.
        val factory get() = this

        fun create(parent: ViewGroup): OrderRefundHolder {
            return OrderRefundHolder(ViewInflater.inflate2(parent, R.layout.item_order_refund))
        }
    }

    fun bindRefund(refund: OrderRefund?) {
        // A null refund returns before any view is touched, so the row keeps whatever an earlier
        // bind put there.
        refund ?: return
        // The tag lets code that holds the row view read back the refund bound to it.
        itemView.tag = refund
        val textView = itemView.findViewById<TextView>(R.id.item_tv_date)

        textView.text = "订单号 ${refund.orderNo}"

        // Only returnTypeGoods gives 退货, and every other returnType gives 退款. For example, type 2
        // yields "[退款]".
        val typeTxt = "[${if (refund.returnType == RefundCodes.returnTypeGoods) "退货" else "退款"}]"

        // A code with no matching constant, such as 2, falls to the generic 审核 label.
        val statusTxt = when (refund.returnStatus) {
            RefundCodes.statusRejected -> "审核拒绝"
            RefundCodes.statusNone -> "没有退单"
            RefundCodes.statusPending -> "待处理"
            RefundCodes.statusApproved -> "审核通过"
            RefundCodes.statusRefunding -> "退款中"
            RefundCodes.statusRefunded -> "退款完成"
            else -> "审核"
        }
        itemView.findViewById<TextView>(R.id.item_tv_status).text = "$typeTxt $statusTxt"

        // only the first item is shown
        refund.orderReturnDetailList?.forEachIndexed { index, info ->
            if (index == 0) {
                ImageLoader.loadImage(itemView.context, info.picUrl, itemView.findViewById(R.id.item_iv_cover))
                itemView.findViewById<TextView>(R.id.item_tv_title).text = info.itemName
                itemView.findViewById<TextView>(R.id.item_tv_count).text = "x${info.quantity}"
            }
        }
    }
}
