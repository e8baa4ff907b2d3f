/*
 * Binds one customer account row in a RecyclerView list: create inflates the row, and the adapter
 * then calls bindClickListeners and bindInfo. One listener serves the dial, copy and group
 * buttons. bindInfo puts each button's payload in that button's view tag, so the listener reads
 * the account, phone number or WeChat id from the clicked view. The hasAuth flag gates the contact
 * fields, and the account level picks a VIP label and the date shown.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.util.DateUtil
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.ViewInflater

class CustomerViewHolder(view: View): RecyclerView.ViewHolder(view) {

    companion object Factory{
        fun create(parent: ViewGroup) : CustomerViewHolder{
            val view = ViewInflater.inflate(parent, R.layout.item_customer)
            return CustomerViewHolder(view)
        }
    }

    /**
     * All three buttons share this listener, so it must tell them apart by view id and take its
     * data from the tags bindInfo sets.
     */
    fun bindClickListeners(listener: View.OnClickListener?){
        itemView.findViewById<TextView>(R.id.item_tv_phone_dial).setOnClickListener(listener)
        itemView.findViewById<TextView>(R.id.item_tv_wechat_copy).setOnClickListener(listener)
        itemView.findViewById<TextView>(R.id.item_tv_group).setOnClickListener(listener)
    }

    /**
     * A null info returns before touching any view, so a recycled holder keeps what the previous
     * bind showed.
     */
    fun bindInfo(info: AccountInfo?, hasAuth: Boolean){
        if(info == null){
            return
        }

        itemView.findViewById<TextView>(R.id.item_tv_group).tag = info

        // Each visibility is set in both branches because a recycled row may still hold the other
        // state.
        if(hasAuth){
            itemView.findViewById<TextView>(R.id.item_tv_group).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.item_tv_wechat).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.item_tv_wechat_copy).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.item_tv_phone).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.item_tv_phone_dial).visibility = View.VISIBLE
        }else{
            itemView.findViewById<TextView>(R.id.item_tv_group).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_wechat).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_wechat_copy).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_phone).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_phone_dial).visibility = View.GONE
        }


        val ctx = itemView.getContext()
        val avatarUrl = ImageUrls.appendSuffix(info.avatar, ImageUrls.suffix200)
        ImageLoader.loadUrlWithOptions(ctx, avatarUrl, itemView.findViewById(R.id.item_iv_avatar), RequestOptions().circleCrop())
        itemView.findViewById<TextView>(R.id.item_tv_name).setText(info.nickName)
        itemView.findViewById<TextView>(R.id.item_tv_id).setText("ID\uff1a${info.inviteCode}")
        // A missing createTime is formatted as millisecond 0 rather than skipped.
        val dateStr = DateUtil.formatMillis(info.createTime ?: 0, DateUtil.getIsoDateFormat())
        itemView.findViewById<TextView>(R.id.item_tv_date).setText("\u9080\u8bf7\u65e5\u671f\uff1a${dateStr}")
        itemView.findViewById<TextView>(R.id.item_tv_phone).setText("\u624b\u673a\u53f7\uff1a${info.mobile ?: ""}")
        // The dial tag is null when the account has no mobile; the text then shows only the
        // prefix.
        itemView.findViewById<TextView>(R.id.item_tv_phone_dial).tag = info.mobile

        // This block runs after the hasAuth block and overrides the copy button's visibility. An
        // empty id hides the button even with hasAuth, and the tag is non-null only when an id
        // exists and hasAuth holds.
        if(info.weiXin.isNullOrEmpty()){
            itemView.findViewById<TextView>(R.id.item_tv_wechat_copy).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_wechat_copy).tag = null
            itemView.findViewById<TextView>(R.id.item_tv_wechat).setText("\u5fae\u4fe1\u53f7\uff1a\u6682\u65e0")
        }else{
            itemView.findViewById<TextView>(R.id.item_tv_wechat_copy).visibility = if(hasAuth) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.item_tv_wechat_copy).tag = if(hasAuth) info.weiXin else null
            itemView.findViewById<TextView>(R.id.item_tv_wechat).setText("\u5fae\u4fe1\u53f7\uff1a${info.weiXin}")
        }

        // A null level counts as 0 and hides the level row. Levels 10–19, 20–29 and 30 or more
        // pick three labels, so level 25 takes the middle one.
        if((info.level ?: 0) >= 10){
            itemView.findViewById<LinearLayout>(R.id.item_ly_level).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.item_divider).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.item_tv_level).text = if((info.level ?: 0) >= 30) {
                "\u81f3\u5c0aVIP"
            }else if((info.level ?: 0) >= 20) {
                "\u8d85\u7ea7VIP"
            }else{
                "\u666e\u901aVIP"
            }
            // For these accounts the date text set above is replaced with memberDate. It falls
            // back to createTime, then to 0.
            val vipTime = info.memberDate ?: info.createTime
            val vipStr = DateUtil.formatMillis(vipTime ?: 0, DateUtil.getIsoDateFormat())
            itemView.findViewById<TextView>(R.id.item_tv_date).setText("\u9080\u8bf7\u65e5\u671f\uff1a${vipStr}")

        }else{
            itemView.findViewById<LinearLayout>(R.id.item_ly_level).visibility = View.GONE
            itemView.findViewById<View>(R.id.item_divider).visibility = View.GONE
        }
    }
}
