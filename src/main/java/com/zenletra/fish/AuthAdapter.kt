/*
 * Binds AuthInfo verification records, or an empty-state prompt with an add button.
 * BaseListAdapter supplies items and emptyType, onCreateViewHolder picks the holder by view type,
 * and onBindViewHolder fills it.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.app.BaseListAdapter
import com.zenletra.fish.http.entity.bean.AuthInfo

class AuthAdapter : BaseListAdapter<AuthInfo>() {

    private var clickListener: View.OnClickListener? = null

    /**
     * Holders read this only at bind time, so a change does not reach rows already on screen until
     * they are rebound.
     */
    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            emptyType -> EmptyViewHolder.FACTORY.create(parent)
            else -> AuthViewHolder.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AuthViewHolder -> {
                holder.bind(items[position])
                holder.setClickListener(clickListener)
            }
            is EmptyViewHolder -> {
                holder.setEmptyImage(R.drawable.ic_empty_auth)
                holder.setEmptyText("您还没有实名认证信息哦~\n为了能顺利下单，请添加一个吧！")
                // The add button reuses the row listener, so one handler receives both record
                // clicks and the request to add a record.
                holder.setButton("添加实名信息", clickListener)
            }
        }
    }

}
