/*
 * A bottom dialog that lists room members, each with an action button labelled actionTitle.
 * Subclasses supply load, the call that reads the list, and act, the call applied to one member.
 * members is shared between the dialog and its inner adapter and is changed only by refresh.
 * Construction only wires the views and issues no request, so the owner must call refresh to fill
 * the list.
 */
package com.zenletra.fish

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.GlideLoader
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.http.entity.resp.Audience
import com.zenletra.fish.http.entity.resp.AudienceList
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.fish.util.ViewInflater
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

/**
 * A list of room members with one action each (the manager list, the muted list): refresh reads
 * the list, the action's call removes the member and reads the list again.
 */
abstract class LiveAudienceDialog(context: Context, title: String, private val actionTitle: String) :
        LiveBottomDialog(context, R.layout.dialog_live_list) {

    /**
     * Read directly by MemberAdapter; only refresh changes it.
     */
    private val members = ArrayList<Audience>()
    /**
     * Shown whenever refresh ends with no members, including when the body or its list is null.
     */
    private val empty: View = content.findViewById(R.id.dialog_live_tv_empty)

    init {
        content.findViewById<TextView>(R.id.dialog_live_tv_title).text = title
        val recycler = content.findViewById<RecyclerView>(R.id.dialog_live_recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        // MemberAdapter is inner, so it reads members and context straight from this dialog.
        recycler.adapter = MemberAdapter()
    }

    protected abstract fun load(): Call<AudienceList>

    protected abstract fun act(member: Audience): Call<Empty>

    /**
     * The list is cleared before adding, so repeated refreshes never duplicate rows. Only
     * onSuccess is overridden here, so a failed load leaves the shown list as it was.
     */
    fun refresh() {
        load().enqueue(object : ApiCallback<AudienceList>(context) {
            override fun onSuccess(call: Call<AudienceList>?, response: Response<AudienceList>?) {
                members.clear()
                // A null response, body or list leaves members empty, and the empty view appears.
                response?.body()?.list?.let { members.addAll(it) }
                empty.visibility = if (members.isEmpty()) View.VISIBLE else View.GONE
                // The recycler is looked up again instead of being kept in a field;
                // notifyDataSetChanged redraws every row.
                content.findViewById<RecyclerView>(R.id.dialog_live_recycler).adapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * No row is removed locally; the member disappears only when the refresh after a successful
     * act returns the new list.
     */
    private fun onAction(member: Audience) {
        act(member).enqueue(object : ApiCallback<Empty>(context) {
            override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                ToastHelper.show(context, actionTitle + "成功")
                refresh()
            }
        })
    }

    private inner class MemberAdapter : RecyclerView.Adapter<MemberHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                MemberHolder(ViewInflater.inflate(parent, R.layout.item_live_audience))

        override fun onBindViewHolder(holder: MemberHolder, position: Int) {
            val member = members[position]
            // The avatar URL gets the avatar suffix and is circle-cropped.
            GlideLoader.load(context, ImageUrlBuilder.build(member.avatar, ImageUrlBuilder.avatarSuffix()), holder.avatar,
                    RequestOptions().circleCrop())
            holder.name.text = member.nickName
            holder.action.text = actionTitle
            // The lambda captures this position's member and is replaced each time the holder is
            // rebound.
            holder.action.setOnClickListener { onAction(member) }
        }

        override fun getItemCount() = members.size
    }

    /**
     * Looks up the three views once per holder so binding does not search the layout again.
     */
    private class MemberHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.item_audience_iv_avatar)
        val name: TextView = view.findViewById(R.id.item_audience_tv_name)
        val action: TextView = view.findViewById(R.id.item_audience_tv_action)
    }
}
