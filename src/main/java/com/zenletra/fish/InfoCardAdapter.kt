/*
 * Holds its own list of info-card templates and binds each one to a background image and a
 * selected mark. setData replaces the list and redraws every row. Selection lives in each
 * LiveInfoCard's isSelected, so after changing it the caller must call setData or notify the
 * adapter before the mark moves.
 */
package com.zenletra.fish

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.glide.GlideLoader
import com.zenletra.fish.http.entity.resp.LiveInfoCard
import com.zenletra.fish.util.ViewInflater

/**
 * The info-card templates, three to a row; the selected one is marked. Each row carries its card
 * as the view tag for the click listener.
 */
class InfoCardAdapter : RecyclerView.Adapter<InfoCardAdapter.CardHolder>() {

    /**
     * setData copies into this list, so later changes to the caller's list do not affect the rows;
     * the card objects themselves are shared.
     */
    private val cards = ArrayList<LiveInfoCard>()
    private var clickListener: View.OnClickListener? = null

    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setData(list: List<LiveInfoCard>) {
        cards.clear()
        cards.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CardHolder(ViewInflater.inflate(parent, R.layout.item_live_info_card))

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val card = cards[position]
        holder.itemView.tag = card
        holder.itemView.setOnClickListener(clickListener)
        GlideLoader.load(holder.itemView.context, card.backgroundUrl, holder.bg)
        // Always set to VISIBLE or GONE, so a recycled row never keeps the previous card's mark.
        holder.selected.visibility = if (card.isSelected) View.VISIBLE else View.GONE
    }

    override fun getItemCount() = cards.size

    class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val bg: ImageView = view.findViewById(R.id.item_card_iv_bg)
        val selected: ImageView = view.findViewById(R.id.item_card_iv_selected)
    }
}
