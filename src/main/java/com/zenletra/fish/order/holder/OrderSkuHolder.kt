/*
 * Binds one purchased item row. create inflates the layout, and setRefundClickListener sends
 * clicks on the row and on its refund button to a single listener. bindSku fills the picture,
 * texts, price and count from an OrderSkuInfoState and decides whether the refund button shows.
 * The row always carries the item as its tag, and the button carries it only when shown, so the
 * listener can recover the item from the view that was clicked.
 */
package com.zenletra.fish.order.holder

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.R
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.ViewInflater

@SuppressLint("SetTextI18n")
class OrderSkuHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        // The name the adapters use for this companion.
        val factory: Companion get() = this

        fun create(parent: ViewGroup): OrderSkuHolder {
            return OrderSkuHolder(ViewInflater.inflate2(parent, R.layout.item_order_sku))
        }
    }

    fun setRefundClickListener(listener: View.OnClickListener?) {
        itemView.setOnClickListener(listener)
        itemView.findViewById<TextView>(R.id.item_tv_refund).setOnClickListener(listener)
    }

    fun bindSku(sku: OrderSkuInfoState?) {
        // A null item returns at once, leaving the row's previous contents in place.
        if (sku == null) return
        itemView.tag = sku
        // The picture URL gets ImageUrls.suffix200 appended, and ic_ph_large shows until the image
        // loads.
        ImageLoader.loadUrlWithPlaceHolder(
                itemView.context,
                ImageUrls.appendSuffix(sku.picUrl, ImageUrls.suffix200),
                itemView.findViewById(R.id.item_iv_cover),
                placeholderResId = R.drawable.ic_ph_large)
        itemView.findViewById<TextView>(R.id.item_tv_title).text = sku.title
        itemView.findViewById<TextView>(R.id.item_tv_subtitle).text = sku.subtitle
        val paidPrice = if (sku.remark.isEmpty()) sku.price else sku.price
        // The price is in hundredths, so 2599 is formatted from 25.99.
        itemView.findViewById<TextView>(R.id.item_tv_price).text = "￥${PriceFormatter.defaultFormatter.format(paidPrice /
                100F)}"
        itemView.findViewById<TextView>(R.id.item_tv_count).text = "x${sku.quantity}"

        val refundTxt = itemView.findViewById<TextView>(R.id.item_tv_refund)
        // The button is hidden first so that a recycled row does not keep a refund button from an
        // earlier item.
        refundTxt.visibility = View.GONE

        // The button appears only for a refundable item whose refundStatus is below 3. The order
        // status must also map to SHIP, which shows 退款, or DELIVERY, which shows 退货退款. Every other
        // status keeps the button hidden.
        if (sku.refundable && sku.refundStatus < 3) {
            val status = OrderStatus.fromCode(sku.statusCode)
            when (status) {
                OrderStatus.SHIP -> {
                    refundTxt.text = "退款"
                    refundTxt.tag = sku
                    refundTxt.visibility = View.VISIBLE
                }
                OrderStatus.DELIVERY -> {
                    refundTxt.text = "退货退款"
                    refundTxt.tag = sku
                    refundTxt.visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }
    }
}
