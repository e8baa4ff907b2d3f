/*
 * Shows a live-room info card with a title, colored text and a background image, which can be
 * collapsed to a small expand button and opened again. It starts hidden; show reveals and fills
 * it, hide clears the text and background, and clicks toggle between the card and the expand
 * button.
 */
package com.zenletra.fish.live.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.zenletra.common.glide.GlideLoader
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.resp.LiveInfoCard
import kotlinx.android.synthetic.main.layout_live_info_card_view.view.*

class LiveInfoCardView @JvmOverloads constructor(context: Context?, set: AttributeSet?) : FrameLayout(context, set), View.OnClickListener {

    // Tapping the collapsed button opens the card, and tapping the open card collapses it.
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.live_info_card_expand -> {
                expand()
            }
            R.id.live_info_card -> {
                narrow()
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_info_card_view, this)
        root_view.visibility = View.GONE
    }

    fun initView() {
        live_info_card.setOnClickListener(this)
        live_info_card_expand.setOnClickListener(this)
    }

    fun show(card:LiveInfoCard?) {
        root_view.visibility = View.VISIBLE
        // Listeners are attached here on every show rather than in init, and setting the same
        // listener again simply replaces it.
        initView()
        // With no card the view becomes visible but keeps whatever content it already had.
        if (card == null)
            return
        live_card_tv_title.text = card.infoTitle
        live_card_tv_content.text = card.infoContent
        try {
            // A color string that parseColor rejects is ignored, and the content keeps its current
            // text color.
            live_card_tv_content.setTextColor(Color.parseColor(card.textColor))
        } catch (e:Exception) {

        }
        GlideLoader.GlideLoadRequest.load(context, card.backgroundUrl, live_card_iv_bg)
    }

    fun hide() {
        root_view.visibility = View.GONE
        live_card_tv_title.text = ""
        live_card_tv_content.text = ""
        live_card_iv_bg.background = null
    }

    // After either toggle, exactly one of the card and the expand button is visible.
    private fun expand() {
        live_info_card.visibility = View.VISIBLE
        live_info_card_expand.visibility = View.GONE
    }

    private fun narrow() {
        live_info_card.visibility = View.GONE
        live_info_card_expand.visibility = View.VISIBLE
    }
}
