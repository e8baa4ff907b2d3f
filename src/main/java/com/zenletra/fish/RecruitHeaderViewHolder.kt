/*
 * Shows a recruit list header with the current account's inviter avatar and nickname. These are
 * read from AccountManager inside bindInviter rather than passed in.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.ImageLoader
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.ViewInflater

class RecruitHeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {

    companion object Factory{
        // The name ProductionListAdapter uses for this companion.
        val factory: Factory get() = this

        fun create(parent: ViewGroup): RecruitHeaderViewHolder{
            val view = ViewInflater.inflate(parent, R.layout.item_recruit_header)
            return RecruitHeaderViewHolder(view)
        }
    }

    /**
     * With no inviter the method returns without touching the views, so they keep what the layout
     * or a previous bind left.
     */
    fun bindInviter(){
        val info = AccountManager.account.inviter
        if(info != null) {
            val ctx  = itemView.getContext()
            val avatarUrl = ImageUrls.appendSuffix(info.avatar, ImageUrls.suffix200)
            // The avatar is requested with ImageUrls.suffix200 appended and drawn circle-cropped.
            ImageLoader.loadUrlWithOptions(ctx, avatarUrl, itemView.findViewById(R.id.item_iv_avatar), RequestOptions().circleCrop())
            itemView.findViewById<TextView>(R.id.item_tv_nickname).setText("${info.nickName} \u9080\u4f60\u5f00\u542f\u5168\u7403\u81ea\u9009\u4e4b\u65c5")
        }
    }

}
