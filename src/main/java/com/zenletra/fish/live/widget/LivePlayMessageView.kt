/*
 * Displays two transient banners driven by IM messages: one for user actions (share, order,
 * follow, add to cart) and one for viewers entering the room. activeEvent and watchEvent load the
 * operator's circular avatar and the truncated name, set the banner text, then make the banner
 * visible and replay the show animation. hideView makes the matching banner invisible again. The
 * view never hides a banner by itself, so callers decide how long each one stays.
 */
package com.zenletra.fish.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.GlideLoader
import com.zenletra.fish.LikeCountFormatter
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.LiveIMType
import com.zenletra.fish.http.entity.bean.WGImMsgData
import com.zenletra.fish.util.ImageUrlBuilder

class LivePlayMessageView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_play_message_view, this)
    }

    fun activeEvent(status: Int, imMsgData: WGImMsgData) {
        val imageUrl = ImageUrlBuilder.build(imMsgData.operatorAdverImg, ImageUrlBuilder.defaultSuffix())
        GlideLoader.load(
            context, imageUrl, findViewById<ImageView>(R.id.live_iv_user_avatar),
            RequestOptions().circleCrop()
        )
        val name: String = LikeCountFormatter.truncate(imMsgData.operatorName, 8)
        // The status is compared with each LiveIMType's status in turn. A status that matches none
        // keeps the previous text and background, but the banner is still shown and animated.
        if (status == LiveIMType.TYPE_DO_SHARE.status) {
            findViewById<LinearLayout>(R.id.live_ll_user_active).setBackgroundResource(R.drawable.shape_bg_live_user_do_share)
            findViewById<TextView>(R.id.live_tv_user_info).text = "$name 进行了分享"
        } else if (status == LiveIMType.TYPE_DO_ORDER.status) {
            findViewById<LinearLayout>(R.id.live_ll_user_active).setBackgroundResource(R.drawable.shape_bg_live_user_do_order)
            findViewById<TextView>(R.id.live_tv_user_info).text = "$name 刚刚剁了手"
        } else if (status == LiveIMType.TYPE_DO_ATTENTION.status) {
            findViewById<LinearLayout>(R.id.live_ll_user_active).setBackgroundResource(R.drawable.shape_bg_live_user_do_attention)
            findViewById<TextView>(R.id.live_tv_user_info).text = "$name 刚刚关注了主播"
        } else if (status == LiveIMType.TYPE_ADD_CART.status) {
            findViewById<LinearLayout>(R.id.live_ll_user_active).setBackgroundResource(R.drawable.shape_bg_live_user_add_cart)
            findViewById<TextView>(R.id.live_tv_user_info).text = "$name 加入了购物车"
        }
        animView(findViewById<LinearLayout>(R.id.live_ll_user_active))
    }

    fun watchEvent(viewNum: Long, imMsgData: WGImMsgData) {
        val imageUrl = ImageUrlBuilder.build(imMsgData.operatorAdverImg, ImageUrlBuilder.defaultSuffix())
        GlideLoader.load(
            context, imageUrl, findViewById<ImageView>(R.id.live_iv_into_room),
            RequestOptions().circleCrop()
        )
        val name: String = LikeCountFormatter.truncate(imMsgData.operatorName, 8)
        // A count of 1 or less, including 0, shows just the name; for example, a count of 5 yields
        // "name等5人 进入了直播间".
        if (viewNum <= 1) {
            findViewById<TextView>(R.id.live_tv_into_room).text = "$name 进入了直播间"
        } else {
            findViewById<TextView>(R.id.live_tv_into_room).text = "${name}等${viewNum}人 进入了直播间"
        }
        animView(findViewById<LinearLayout>(R.id.live_ll_into_room))
    }

    fun hideView(type: LiveIMType) {
        when (type) {
            LiveIMType.TYPE_DO_WATCH -> {
                // INVISIBLE keeps the banner's layout space, so the other banner does not shift
                // when this one disappears.
                findViewById<LinearLayout>(R.id.live_ll_into_room).visibility = View.INVISIBLE
            }
            // Only these action types and TYPE_DO_WATCH hide anything; every other type is
            // ignored.
            LiveIMType.TYPE_ADD_CART, LiveIMType.TYPE_DO_ATTENTION, LiveIMType.TYPE_DO_ORDER, LiveIMType.TYPE_DO_SHARE -> {
                findViewById<LinearLayout>(R.id.live_ll_user_active).visibility = View.INVISIBLE
            }
            else -> {
            }
        }
    }

    private fun animView(view: View) {
        view.visibility = View.VISIBLE
        var animation = AnimationUtils.loadAnimation(context, R.anim.anim_live_show_msg)
        // Clearing first cancels any animation still running, so back-to-back messages restart the
        // show animation from the beginning.
        view.clearAnimation()
        view.startAnimation(animation)
    }
}
