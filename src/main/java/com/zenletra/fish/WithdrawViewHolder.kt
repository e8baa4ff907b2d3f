/*
 * Binds one WithdrawInfo row: its date, its amount, and a status line and info line that depend on
 * withDrawalStatus. Text colours are resolved once per holder and reset to the light colour on
 * each bind. They switch to red only for status 2, which shows the remark.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenletra.fish.http.entity.bean.WithdrawInfo
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2

class WithdrawViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

    /**
     * Resolved once at construction, so each bind only applies the stored colours.
     */
    private val redColor = CompatUtils.getColorCompat(itemView.context, R.color.wg_color_text_red)
    private val lightColor = CompatUtils.getColorCompat(itemView.context, R.color.wg_color_text_light)
    
    fun bind(info: WithdrawInfo?) {
        info ?: return
        itemView.findViewById<TextView>(R.id.item_tv_date).text = DateUtil.formatMonthDay(info.createTime)
        // withDrawalNum is divided by 100, so 5000 is formatted from 50.0 and shown after the yuan
        // sign.
        itemView.findViewById<TextView>(R.id.item_tv_amount).text = "￥${PriceFormatter.defaultFormatter.format(info.withDrawalNum / 100f)}"
        // Reset before the status branch because a recycled holder may still be red from a status
        // 2 row.
        itemView.findViewById<TextView>(R.id.item_tv_info).setTextColor(lightColor)
        itemView.findViewById<TextView>(R.id.item_tv_status).setTextColor(lightColor)
        // Status 0 and 3 clear the info line, 1 puts the cash flow number there, and 2 puts the
        // remark there in red.
        when (info.withDrawalStatus) {
            0 -> {
                itemView.findViewById<TextView>(R.id.item_tv_info).text = ""
                itemView.findViewById<TextView>(R.id.item_tv_status).text = "审核中"
            }
            1 -> {
                itemView.findViewById<TextView>(R.id.item_tv_info).text = "流水号：${info.cashFlowNum}"
                itemView.findViewById<TextView>(R.id.item_tv_status).text = "提现成功"
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.item_tv_info).text = info.remark
                itemView.findViewById<TextView>(R.id.item_tv_status).text = "提现失败"
                itemView.findViewById<TextView>(R.id.item_tv_info).setTextColor(redColor)
                itemView.findViewById<TextView>(R.id.item_tv_status).setTextColor(redColor)
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.item_tv_info).text = ""
                itemView.findViewById<TextView>(R.id.item_tv_status).text = "审核通过，提现中"
            }
        }

    }

    companion object Creator {

        fun create(parent: ViewGroup) = WithdrawViewHolder(parent.inflate2(R.layout.item_transfer))

    }

}
