/*
 * Binds one VipOrderInfo row to an order list item. It shows a masked order number, a month-day
 * date, a circle-cropped buyer avatar, the buyer's name and ID, a commission status label and the
 * commission amount.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.http.entity.bean.VipOrderInfo
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2

class VipOrderViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    
    fun bind(info: VipOrderInfo?) {
        info ?: return
        // Shows ten asterisks, then six characters ending two before the end. For "ABCDEFGHIJKL",
        // substring(4, 10) gives "EFGHIJ". orderNo must have at least 8 characters, or substring
        // throws.
        itemView.findViewById<TextView>(R.id.item_tv_no).text = "订单编号：**********${info.orderNo.substring(info.orderNo.length - 8, info.orderNo.length - 2)}"
        itemView.findViewById<TextView>(R.id.item_tv_date).text = DateUtil.formatMonthDay(info.createTime)
        ImageLoader.loadUrlWithOptions(itemView.context, ImageUrls.appendSuffix(info.buyerAvatar, ImageUrls.suffix200), itemView.findViewById(R.id.item_iv_avatar), RequestOptions().circleCrop())
        itemView.findViewById<TextView>(R.id.item_tv_name).text = info.buyerNickName
        itemView.findViewById<TextView>(R.id.item_tv_id).text = "ID：${info.buyerId}"
        // Only the codes "0", "1", "3" and "7" get a label; any other code shows an empty status.
        itemView.findViewById<TextView>(R.id.item_tv_status).text = when (info.commssionStatus) {
            "0" -> "退货"
            "1" -> "支付待分佣"
            "3" -> "收货待结算"
            "7" -> "已结算"
            else -> ""
        }
        // commissionPrice is divided by 100 before formatting, so 12345 is formatted from 123.45
        // and shown after the yuan sign.
        itemView.findViewById<TextView>(R.id.item_tv_amount).text = "￥${PriceFormatter.defaultFormatter.format(info.commissionPrice / 100f)}"
    }

    companion object Creator {

        fun create(parent: ViewGroup) = VipOrderViewHolder(parent.inflate2(R.layout.item_vip_order))

    }

}
