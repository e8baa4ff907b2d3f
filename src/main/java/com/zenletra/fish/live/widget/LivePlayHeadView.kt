/*
 * Renders the live-room header: anchor avatar and nickname, room id, viewer, follower and like
 * counts, and a follow button. showInfo stores the UI type, the live info and whether the shown
 * account is the current user, then sets the button up. For anchor types the button becomes a red
 * follower count. Otherwise it is hidden for one's own room or an already-followed anchor, and
 * shown as "+关注" in the remaining case. Tapping it sends LiveApi.attention with an
 * AttentionCallback, and on success that callback calls changeAttentionState, which flips
 * isAttention on the held LiveInfo.
 */
package com.zenletra.fish.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.GlideLoader
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.LikeCountFormatter
import com.zenletra.fish.LiveApi
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.http.entity.bean.LiveIMType
import com.zenletra.fish.http.entity.bean.LiveInfo
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.util.ImageUrlBuilder

class LivePlayHeadView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs), View.OnClickListener {
    /**
     * Defaults to USER_REPLAY until showInfo or refreshLiveUIType sets it, and setAttentionNum and
     * setLikeNum read it on every call.
     */
    private var liveType: LiveUIType = LiveUIType.USER_REPLAY
    private var liveInfo: LiveInfo? = null
    private var isSelf: Boolean = false
    /**
     * Copied from LiveInfo in showInfo and used as the id for the follow IM event; it stays 0 if
     * no info was given.
     */
    private var liveId: Long = 0L

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_play_head_widget, this)
    }

    /**
     * Only updates the field without redrawing, so the new type affects later setAttentionNum and
     * setLikeNum calls but not the current follow button.
     */
    fun refreshLiveUIType(liveUIType: LiveUIType) {
        this.liveType = liveUIType
    }


    fun showInfo(liveUIType: LiveUIType, liveInfo: LiveInfo?, accountInfo: AccountInfo?) {
        this.liveType = liveUIType
        this.liveInfo = liveInfo
        // True only when an account is given and its userId equals the current user's, so a null
        // account counts as someone else.
        this.isSelf = accountInfo != null && accountInfo.userId == UserManager.current.userId
        accountInfo?.let { info ->
            findViewById<TextView>(R.id.live_tv_nickname).text = LikeCountFormatter.truncate(info.nickName, 8)
            val avatarUrl = ImageUrlBuilder.build(info.avatar, ImageUrlBuilder.defaultSuffix())
            GlideLoader.load(
                context,
                avatarUrl,
                findViewById<ImageView>(R.id.live_iv_avatar),
                RequestOptions().circleCrop()
            )
        }
        liveInfo?.let { live ->
            liveId = live.liveId
            setWatcherNum(live.viewCount)
            // Runs after liveType and liveInfo are assigned, so in living and prepare modes it
            // writes the follower text and stores the same count back into liveInfo.
            setAttentionNum(live.attentionCount)
            findViewById<TextView>(R.id.live_tv_room).text = live.roomId
            // Anchor modes return early, so no click listener is attached and the follower-count
            // label is not tappable.
            if (liveType == LiveUIType.ANCHOR_LIVING
                || liveType == LiveUIType.ANCHOR_PREPARE
                || liveType == LiveUIType.ANCHOR_WATCHING
                ) {
                findViewById<TextView>(R.id.live_tv_concern).text = "${LikeCountFormatter.format(live.attentionCount)}粉丝"
                findViewById<TextView>(R.id.live_tv_concern).setTextColor(ColorResolver.getColor(this, R.color.wg_color_red))
                findViewById<TextView>(R.id.live_tv_concern).setBackgroundResource(R.drawable.shape_bg_live_push_concern_number)
                setLikeNum(live.likeCount) // 点赞栏
                findViewById<TextView>(R.id.live_tv_concern).visibility = View.VISIBLE
                return
            }
            // 自己 关注隐藏
            if (isSelf) {
                findViewById<TextView>(R.id.live_tv_concern).visibility = View.GONE
            } else {
                // 是否已经关注过主播
                if (live.isAttention) {
                    findViewById<TextView>(R.id.live_tv_concern).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.live_tv_concern).text = "+关注"
                    findViewById<TextView>(R.id.live_tv_concern).setTextColor(ColorResolver.getColor(this, R.color.wg_color_white))
                    findViewById<TextView>(R.id.live_tv_concern).setBackgroundResource(R.drawable.shape_bg_live_pull_concern_number)
                    findViewById<TextView>(R.id.live_tv_concern).visibility = View.VISIBLE
                }
                // The listener is attached even when the button is hidden, so it works again if
                // the button later becomes visible.
                findViewById<TextView>(R.id.live_tv_concern).setOnClickListener(this)
            }
        }
    }

    /**
     * Ignored outside ANCHOR_LIVING and ANCHOR_PREPARE, and also when liveInfo is null; otherwise
     * the count is saved into liveInfo as well as displayed.
     */
    fun setAttentionNum(attentionNum: Long) {
        if (this.liveType == LiveUIType.ANCHOR_LIVING
            || this.liveType == LiveUIType.ANCHOR_PREPARE
        ) {
            liveInfo?.apply {
                this.attentionCount = attentionNum
                findViewById<TextView>(R.id.live_tv_concern).text = "${LikeCountFormatter.format(this.attentionCount)}粉丝"
            }
        }
    }

    fun setWatcherNum(watchNum: Long) {
        findViewById<TextView>(R.id.live_tv_viewing_number).text = "${LikeCountFormatter.format(watchNum)}观看"
    }

    fun setLikeNum(likeNum: Long) {
        if (this.liveType == LiveUIType.ANCHOR_LIVING
            || this.liveType == LiveUIType.ANCHOR_PREPARE
        ) {
            findViewById<TextView>(R.id.live_tv_like_number).text = "${LikeCountFormatter.format(likeNum)}点赞"
            findViewById<TextView>(R.id.live_tv_like_number).visibility = View.VISIBLE
            findViewById<View>(R.id.live_number_divide).visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.live_tv_concern)) {
            attentionEvent()
        }
    }

    private fun attentionEvent() {
        // Without live info no request is sent; the anchor id goes out as the pair ("anchorId",
        // anchorId).
        this.liveInfo?.let { info ->
            LiveApi.getInstance()
                .attention(Pair("anchorId", info.anchorId))
                .enqueue(AttentionCallback(context, this))
        }
    }

    /**
     * The state is flipped locally rather than read back from the server. For example, isAttention
     * false becomes true, which hides the button and sends a TYPE_DO_ATTENTION IM event carrying
     * liveId.
     */
    internal fun changeAttentionState() {
        this.liveInfo?.let { info ->
            info.isAttention = !info.isAttention
            if (info.isAttention) {
                findViewById<TextView>(R.id.live_tv_concern).visibility = View.GONE
                LikeCountFormatter.sendImEvent(LiveIMType.TYPE_DO_ATTENTION, this.liveId)
            } else {
                findViewById<TextView>(R.id.live_tv_concern).text = "+关注"
            }
        }
    }
}
