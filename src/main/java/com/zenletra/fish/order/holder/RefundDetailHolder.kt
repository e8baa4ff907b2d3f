/*
 * Fills the refund detail row from one RefundSkuInfo. bindRefund turns returnStatus into a
 * RefundStatus once, and that status picks the icon, the title and the action buttons, while the
 * other views come straight from the bean. Each bind retags the copy and action views with the
 * info, and setListener gives all five views one listener, so the two calls work in either order.
 */
package com.zenletra.fish.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.RefundSkuInfo
import com.zenletra.fish.order.refund.RefundStatus
import com.zenletra.fish.order.refund.RefundType
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.TimeFormatter
import com.zenletra.fish.util.ViewInflater

/**
 * The refund detail of one SKU: status, return address and logistics, the product, amounts and
 * reason, order number (copy), and the actions the status allows. The copy button and the actions
 * are tagged with the RefundSkuInfo and share one click listener.
 */
class RefundDetailHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup): RefundDetailHolder {
            return RefundDetailHolder(ViewInflater.inflate2(parent, R.layout.item_refund_detail))
        }

        /**
         * The copy button and the four actions; the shared listener tells them apart by view id.
         */
        private val actionIds = intArrayOf(R.id.refund_tv_copy, R.id.refund_action_write,
                R.id.refund_action_modify, R.id.refund_action_cancel, R.id.refund_action_apply)
    }

    /**
     * Passing null clears the click handling of all five views.
     */
    fun setListener(listener: View.OnClickListener?) {
        actionIds.forEach { itemView.findViewById<View>(it).setOnClickListener(listener) }
    }

    fun bindRefund(info: RefundSkuInfo) {
        val status = RefundStatus.fromStatus(info.returnStatus)
        // CHECK, PASS, WAIT_PAY and SUCCESS have their own icons; any other status, such as REJECT
        // or NO_RETURN, shows the reject icon.
        itemView.findViewById<ImageView>(R.id.refund_iv_state).setImageResource(when (status) {
            RefundStatus.CHECK -> R.drawable.ic_refund_wait
            RefundStatus.PASS -> R.drawable.ic_refund_pass
            RefundStatus.WAIT_PAY -> R.drawable.ic_refund_pay
            RefundStatus.SUCCESS -> R.drawable.ic_refund_success
            else -> R.drawable.ic_refund_reject
        })
        itemView.findViewById<TextView>(R.id.refund_tv_state).text = status.title
        show(R.id.refund_tv_state_tip, info.checkMessage)

        // The address block shows only while the buyer must send goods back; its text is built
        // either way, with a missing name, phone or address as an empty string.
        itemView.findViewById<View>(R.id.refund_ly_address).visibility =
                if (info.reachWaitingBuyerReturnGoods) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(R.id.refund_tv_address).text =
                "${info.consigneeName ?: ""} ${info.consigneeTele ?: ""}\n${info.returnAddress ?: ""}"
        // Shown only once a logistics number exists, so an empty number also hides the company.
        itemView.findViewById<View>(R.id.refund_ly_logistics).visibility =
                if (info.logisticsNo.isNullOrEmpty()) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.refund_tv_logistics).text =
                "${info.logisticsCompany ?: ""} ${info.logisticsNo ?: ""}"

        ImageLoader.loadUrl(itemView.context, ImageUrls.appendSuffix(info.picUrl, ImageUrls.suffix200),
                itemView.findViewById(R.id.refund_iv_cover))
        itemView.findViewById<TextView>(R.id.refund_tv_title).text = info.itemName
        itemView.findViewById<TextView>(R.id.refund_tv_sku).text = info.skuValue
        itemView.findViewById<TextView>(R.id.refund_tv_count).text = "x${info.returnQuantity}"
        // returnPrice is in cents: 1999 is divided to 19.99 before formatting.
        itemView.findViewById<TextView>(R.id.refund_tv_price).text =
                "退款金额：￥${PriceFormatter.decimalFormat().format(info.returnPrice / 100f)}"
        itemView.findViewById<TextView>(R.id.refund_tv_type).text =
                "退款类型：${if (info.returnType == RefundType.defaultType()) "退货退款" else "退款"}"
        itemView.findViewById<TextView>(R.id.refund_tv_reason).text = "退款原因：${info.reasonOption ?: ""}"
        // A null or empty reason reaches show unchanged and hides the row; anything else gets the
        // 说明 prefix.
        show(R.id.refund_tv_intro, info.reason?.let { if (it.isEmpty()) it else "退款说明：$it" })
        itemView.findViewById<TextView>(R.id.refund_tv_order).text = "订单编号：${info.orderNo}"
        itemView.findViewById<TextView>(R.id.refund_tv_date).text = "申请时间：${TimeFormatter.formatDateTime(info.createTime)}"

        // Logistics are entered once the return is approved, and changed until the refund is done;
        // a request is cancelled before the goods go back, and applied again once rejected or
        // cancelled.
        action(R.id.refund_action_write, info, info.waitingBuyerReturnGoods)
        action(R.id.refund_action_modify, info, info.writeLogisticsNo && status != RefundStatus.SUCCESS)
        action(R.id.refund_action_cancel, info, status == RefundStatus.CHECK || status == RefundStatus.PASS)
        action(R.id.refund_action_apply, info, status == RefundStatus.REJECT || status == RefundStatus.NO_RETURN)
        // Retagged on every bind, so a recycled holder's copy button carries the current info.
        itemView.findViewById<View>(R.id.refund_tv_copy).tag = info
    }

    /**
     * The text is set even when the view is hidden, so a hidden view never keeps an earlier bind's
     * text.
     */
    private fun show(id: Int, text: String?) {
        val view = itemView.findViewById<TextView>(id)
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The tag is set even on a hidden button, so a reused holder never carries a previous refund.
     */
    private fun action(id: Int, info: RefundSkuInfo, visible: Boolean) {
        val view = itemView.findViewById<View>(id)
        view.tag = info
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
