/*
 * Renders the customer header row of the member list: the viewed member's avatar and star counts,
 * plus a third figure and label that depend on whose list it is. `bindCustomer` compares the
 * member's user id with the signed-in account to pick one of two layouts, and stores objects in
 * view tags for the click handler. The same listener is attached to three views by
 * `bindListeners`. Instances come from `Factory.create`, which inflates the header layout.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.http.entity.bean.CustomerInfo
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.inflate2

class MemberHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Recomputed on every `bindCustomer` call with non-null info; a null info leaves the previous
     * value.
     */
    private var isSelf: Boolean = false

    /**
     * One listener serves all three views, so it must tell them apart by the view it receives.
     */
    fun bindListeners(listener: View.OnClickListener?) {
        itemView.findViewById<LinearLayout>(R.id.item_ly_new).setOnClickListener(listener)
        itemView.findViewById<LinearLayout>(R.id.item_ly_other).setOnClickListener(listener)
        itemView.findViewById<TextView>(R.id.item_tv_other_label).setOnClickListener(listener)
    }

    /**
     * A null info skips the whole block, so a recycled holder keeps whatever it showed before.
     */
    fun bindCustomer(info: CustomerInfo?) {
        info?.run {
            val myUserId = AccountManager.getAccount().userId
            val customerId = info.member?.userId
            // True only when the member has a user id and it equals the signed-in account's id; a
            // null member id is never treated as self.
            isSelf = customerId != null && myUserId == customerId

            // The tapped view carries the member object, so the listener can read it from
            // `view.tag`.
            itemView.findViewById<LinearLayout>(R.id.item_ly_new).tag = info.member

            // A missing avatar becomes an empty string before the size suffix is appended and the
            // image is loaded with a circle crop.
            var avatarUrl: String? = info.member?.avatar ?: ""
            avatarUrl = ImageUrls.appendSuffix(avatarUrl, ImageUrls.getSuffix200())
            val options = RequestOptions().circleCrop()
            ImageLoader.loadUrlWithOptions(itemView.context, avatarUrl, itemView.findViewById<ImageView>(R.id.item_iv_avatar), options)

            itemView.findViewById<TextView>(R.id.item_tv_total).text = "$allStar"
            itemView.findViewById<TextView>(R.id.item_tv_member).text = "$memberStar"
            itemView.findViewById<TextView>(R.id.item_tv_new).text = "$monthAdd"

            // Self: the third figure is the non-member count, and both labels get a brown arrow.
            // Other: the third figure is this month's total sales, the arrow on the new-members
            // label is cleared, and the sales label gets an info icon.
            if (isSelf) {
                itemView.findViewById<TextView>(R.id.item_tv_subtitle).text = "我的直属会员"
                itemView.findViewById<TextView>(R.id.item_tv_new_label)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_brown, 0)
                itemView.findViewById<TextView>(R.id.item_tv_other).text = "$normalStar"
                itemView.findViewById<TextView>(R.id.item_tv_other_label).text = "非会员数"
                itemView.findViewById<TextView>(R.id.item_tv_other_label)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_brown, 0)
            } else {
                itemView.findViewById<TextView>(R.id.item_tv_subtitle).text =
                    "${maskNickName(info.member?.nickName ?: "")}的直属会员"
                itemView.findViewById<TextView>(R.id.item_tv_new_label)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                itemView.findViewById<TextView>(R.id.item_tv_other).text =
                    CompatUtils.fromHtmlCompat(itemView.context, PriceFormatter.formatCompact(info.monthSell))
                itemView.findViewById<TextView>(R.id.item_tv_other_label).text = "本月总销售额"
                itemView.findViewById<TextView>(R.id.item_tv_other_label)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_vip_info_small, 0)
                // This tag is set only in the other-member branch, which is the one where the
                // label shows the info icon.
                itemView.findViewById<TextView>(R.id.item_tv_other_label).tag = info.description
            }
        }
    }

    // Nicknames longer than six characters are cut and marked with "**".
    private fun maskNickName(nickName: String): String {
        // For example, "ABCDEFGH" becomes "ABCDEF**", while "ABCDEF" (exactly six) is returned
        // unchanged.
        if (nickName.length > 6) {
            return nickName.substring(0, 6) + "**"
        }
        return nickName
    }

    companion object Factory {
        fun create(parent: ViewGroup): MemberHeaderHolder {
            val view = parent.inflate2(R.layout.item_customer_header)
            return MemberHeaderHolder(view)
        }
    }
}
