/*
 * Summary screen for the anchor after a broadcast ends. showInfo puts the embedded
 * LivePlayHeadView in ANCHOR_LIVING mode with the current user's account, so the header shows
 * follower and like counts with no follow button. It then fills in the duration, share, like and
 * new-follower figures. setBackground sets the backdrop bitmap, and a null LiveInfo leaves every
 * field unchanged.
 */
package com.zenletra.fish.live.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zenletra.fish.LikeCountFormatter
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.LiveInfo
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.util.TimeFormatter

class LivePushEndView(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs), View.OnClickListener {
    init {
        LayoutInflater.from(context).inflate(R.layout.activity_live_push_end, this)
    }

    fun showInfo(liveInfo: LiveInfo?) {
        liveInfo?.let { info ->
            findViewById<LivePlayHeadView>(R.id.live_end_play_head_view)
                .showInfo(LiveUIType.ANCHOR_LIVING, info, UserManager.current)
            findViewById<TextView>(R.id.live_tv_end_duration).text = TimeFormatter.formatDuration(info.liveTime)
            findViewById<TextView>(R.id.live_tv_end_share_times).text = LikeCountFormatter.format(info.shareCount)
            findViewById<TextView>(R.id.live_tv_end_goods_times).text = LikeCountFormatter.format(info.likeCount)
            findViewById<TextView>(R.id.live_tv_end_follow_times).text = LikeCountFormatter.format(info.attentionIncrease)
        }
    }

    fun setBackground(bitmap: Bitmap) {
        findViewById<ImageView>(R.id.live_iv_end_back_ground).setImageBitmap(bitmap)
    }

    override fun onClick(v: View?) {
    }
}
