/*
 * Fills one sale row with the item's name and a year-month label from the server time. It also
 * shows the monthly and total amounts, each divided by 100 and then formatted. Holders come from
 * the shared factory, which inflates the same row layout the earning list uses.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.http.entity.resp.SellResp
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2
import com.zenletra.network.AppConfig

class SellViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object{
        val factory = SellHolderFactory()
    }
    fun bind(data: SellResp.SellInfo.SellItem?) {
        if (data == null) return
        // The label comes from the server time, not the item, so every row shows the same month.
        // substring(0,7) keeps yyyy-MM out of yyyy-MM-dd.
        val yyyyMM = DateUtil.formatMillis(AppConfig.serverTime, DateUtil.getIsoDateFormat()).substring(0,7)
        itemView.findViewById<TextView>(R.id.item_tv_title).text = data.name
        itemView.findViewById<TextView>(R.id.item_tv_date).text = yyyyMM
        // Amounts are stored in cents
        itemView.findViewById<TextView>(R.id.item_tv_monthly).text =
            "" + PriceFormatter.getFormatter().format(data.monthCount / 100.0f)
        // Example: allCount 12345 reaches the formatter as 123.45.
        itemView.findViewById<TextView>(R.id.item_tv_total).text =
            "" + PriceFormatter.getFormatter().format(data.allCount / 100.0f)
    }

    class SellHolderFactory {
        fun create(parent: ViewGroup): SellViewHolder {
            // Sharing this layout with the earning holder means both bind the same view IDs.
            val view = parent.inflate2(R.layout.item_vip_sales)
            return SellViewHolder(view)
        }
    }

}
