/*
 * Card showing one report image with a close button. The remote URL is kept so callers can read it
 * back with getImgUrl. loadLocalImage only displays a local path and leaves that stored URL
 * unchanged.
 */
package com.zenletra.fish.live.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.zenletra.common.glide.GlideLoader
import com.zenletra.fish.R

class LiveReportImageView(context: Context) : CardView(context) {

    private var imgUrl: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_report_cart_img, this)

    }

    /**
     * Both the image and the close button get the same listener, so the caller tells them apart by
     * view id.
     */
    fun setListener(listener: View.OnClickListener?) {
        findViewById<ImageView>(R.id.report_iv_live_img).setOnClickListener(listener)
        findViewById<ImageView>(R.id.report_iv_live_img_close).setOnClickListener(listener)
    }

    fun setImgUrl(imgUrl: String) {
        findViewById<ImageView>(R.id.report_iv_live_img).tag = imgUrl
        this.imgUrl = imgUrl
        findViewById<ImageView>(R.id.report_iv_live_img).tag = null
        GlideLoader.GlideLoadRequest.load(context, imgUrl, findViewById<ImageView>(R.id.report_iv_live_img))
    }

    fun getImgUrl(): String? = imgUrl

    fun loadLocalImage(path: String?) {
        GlideLoader.GlideLoadRequest.loadLocal(context, path, findViewById<ImageView>(R.id.report_iv_live_img))
    }

}
