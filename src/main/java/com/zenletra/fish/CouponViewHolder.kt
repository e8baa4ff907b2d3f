/*
 * Shows one coupon in a list row: its amount, spending threshold, title and a dotted start-to-end
 * date range. The status code passed to bind chooses how the action button looks. For usable
 * coupons it shows either a claim button or a claimed marker. For the other tab, server time
 * decides whether the coupon can still be used. The row and its button both carry the CouponInfo
 * as a tag for the shared click listener.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.CompatUtils.fromHtmlCompat
import com.zenletra.fish.CouponAdapter.CouponStatus
import com.zenletra.fish.http.entity.bean.CouponInfo
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.inflate2
import com.zenletra.network.AppConfig
import kotlinx.android.synthetic.main.item_coupon_list.view.*

class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    // HTML prefix that draws the yuan sign smaller than the amount after it.
    private val priceFormat = "<small>￥</small>"

    fun setClickListener(listener: View.OnClickListener?) {
        itemView.item_tv_btn.setOnClickListener(listener)
        itemView.setOnClickListener(listener)
    }

    fun bind(info: CouponInfo?, what: Int) {
        if (info != null) {
            itemView.tag = info
            itemView.item_tv_btn.tag = info
            // The prefix and the amount are parsed together as HTML.
            itemView.item_tv_amount.text = fromHtmlCompat(itemView.context, priceFormat.plus(info.amount()))
            itemView.item_tv_condition.text = "满${info.threshold()}可用"
            itemView.item_tv_title.text = info.name
            itemView.item_tv_date.text = DateUtil.formatMillis(info.startDate, DateUtil.getDotDateFormat()) +
                    "-" + DateUtil.formatMillis(info.endDate, DateUtil.getDotDateFormat())

            // Any other status code changes nothing here, so the button and background stay as the
            // layout or an earlier bind left them.
            if (what == CouponStatus.usableStatus) {
                if (info.received) {
                    itemView.item_tv_btn.visibility = View.GONE
                    itemView.item_iv_get.visibility = View.VISIBLE
                } else {
                    itemView.item_iv_get.visibility = View.GONE
                    itemView.item_tv_btn.text = "领取"
                    itemView.item_tv_btn.visibility = View.VISIBLE
                }
            } else if (what == CouponStatus.expiredStatus) {
                // The coupon counts as usable only if it is unused and the server time has not
                // passed endDate; the check is inclusive, so serverTime equal to endDate still
                // shows the use button.
                if (!info.used && AppConfig.serverTime <= info.endDate) {
                    itemView.item_ly_coupon.setBackgroundResource(R.drawable.shape_bg_coupon)
                    itemView.item_tv_btn.text = "去使用"
                    itemView.item_tv_btn.visibility = View.VISIBLE
                } else {
                    itemView.item_ly_coupon.setBackgroundResource(R.drawable.shape_bg_coupon_used)
                    itemView.item_tv_btn.visibility = View.GONE
                }
            }
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): CouponViewHolder {
            val view = parent.inflate2(R.layout.item_coupon_list)
            // The coupon container is drawn with a software layer and not a hardware one.
            view.item_ly_coupon.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            return CouponViewHolder(view)
        }
    }
}
