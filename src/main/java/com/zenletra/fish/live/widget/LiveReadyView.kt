/*
 * Shows the waiting page of a scheduled live room. showInfo fills the anchor avatar and name,
 * advert image, start time, item count and title from a LiveResp.LiveRoom. It also caches the
 * member, live id and LiveInfo that the click handlers read later. Reserving and following call
 * LiveApi and, on success, flip the cached flag and redraw the button. Scrolling fades a solid
 * navigation bar in over a transparent one. showInfo must run before clicks or scroll effects
 * work, because it is what registers the listeners.
 */
package com.zenletra.fish.live.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.GlideLoader
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.LiveApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.http.entity.bean.LiveInfo
import com.zenletra.fish.http.entity.resp.LiveResp
import com.zenletra.fish.live.LivePlayProdListActivity
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.share.ShareActivity
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.fish.util.TimeFormatter
import com.zenletra.network.base.Empty
import retrofit2.Call
import retrofit2.Response

class LiveReadyView : FrameLayout, View.OnClickListener {

    /**
     * Anchor of the room, set by showInfo. It is compared with the signed-in account to hide the
     * reserve and follow buttons, and it is passed to the share screen.
     */
    private var member: AccountInfo? = null
    private var liveId = 0L
    /**
     * Scroll distance in pixels over which the navigation bar fades fully in. Only adjustStatus
     * sets it, and only when hosted in a BaseActivity; otherwise it stays 0.
     */
    private var navHeight = 0

    /**
     * These colors and the gray rounded background are resolved once at construction and reused
     * each time a button is redrawn.
     */
    private var grayDark = ColorResolver.getColor(this, R.color.wg_color_bg_gray_dark)
    private var red = ColorResolver.getColor(this, R.color.wg_color_bg_red)
    private val bgGrayRound: Drawable = ColorResolver.getDrawable(resources, R.drawable.shape_bg_gray_light_light_round)
    private var white = ColorResolver.getColor(this, R.color.wg_color_white)
    /**
     * Cached LiveInfo of the room. Its reservation and follow flags are updated in place after a
     * successful request, so repeated taps are ignored.
     */
    private var liveInfo: LiveInfo? = null

    constructor(context: Context?, set: AttributeSet?) : super(context, set) {
        LayoutInflater.from(context).inflate(
            R.layout.layout_live_ready,
            this
        )
    }

    /**
     * Matches the clicked view by identity against the layout's views; only views registered in
     * setOnclickListener reach here. The see-others button finishes with RESULT_OK, while the back
     * arrow finishes without a result.
     */
    override fun onClick(view: View?) {
        when (view) {
            findViewById<TextView>(R.id.live_tv_reservation_status) ->
                reservationLive()
            findViewById<View>(R.id.live_v_prod_bg) -> toProdActivity()
            findViewById<TextView>(R.id.live_tv_share) -> share()
            findViewById<TextView>(R.id.live_tv_see_others) -> back(true)
            findViewById<TextView>(R.id.live_tv_attention_status) -> attentionAuth()
            findViewById<ImageView>(R.id.navigation_iv_left) -> back()
        }
    }

    /**
     * adjustStatus runs first so navHeight is known before scroll events arrive. member is stored
     * before the status setters run because they read it to detect the signed-in user's own room.
     */
    fun showInfo(live: LiveResp.LiveRoom) {
        adjustStatus()
        setOnclickListener()

        member = live.member

        live.member?.let {
            GlideLoader.GlideLoadRequest.loadWithOptions(
                context,
                ImageUrlBuilder.buildUrl(it.avatar, ImageUrlBuilder.avatarSuffix()),
                findViewById<ImageView>(R.id.live_iv_auth_icon),
                RequestOptions().circleCrop()
            )
            findViewById<TextView>(R.id.live_iv_auth_name).text = it.nickName
        }

        // Without live data the anchor header is still shown, but liveId keeps its previous value
        // and no button state is set.
        live.live?.let { liveInfo ->

            this.liveInfo = liveInfo
            liveId = liveInfo.liveId
            GlideLoader.GlideLoadRequest.load(
                context, ImageUrlBuilder.buildUrl(
                    liveInfo.adverImgUrl,
                    ImageUrlBuilder.advertSuffix()
                ), findViewById<ImageView>(R.id.live_iv_advert_img)
            )
            findViewById<TextView>(R.id.live_tv_ready_time).text =
                "开播时间： " + TimeFormatter.formatDateTime(liveInfo.startTime)
            findViewById<TextView>(R.id.live_iv_prod_count).text =
                "共" + liveInfo.itemCount + "件商品"

            setReservationLiveStatus(liveInfo.reservationLive)
            setAttentionStatus(liveInfo.isAttention)
            findViewById<TextView>(R.id.navigation_title).text = liveInfo.name
            findViewById<TextView>(R.id.live_ready_tv_title).text = liveInfo.name
        }
    }

    private fun setOnclickListener() {
        findViewById<TextView>(R.id.live_tv_reservation_status).setOnClickListener(this)
        findViewById<View>(R.id.live_v_prod_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.live_tv_attention_status).setOnClickListener(this)
        findViewById<TextView>(R.id.live_tv_see_others).setOnClickListener(this)
        findViewById<TextView>(R.id.live_tv_share).setOnClickListener(this)
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        // Fade the navigation bar in, and the transparent one out, as the content scrolls
        findViewById<NestedScrollView>(R.id.live_ready_scroll).setOnScrollChangeListener(object :
            NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Scroll progress as a fraction of navHeight, capped at 1. With navHeight 200,
                // scrollY 100 gives 0.5 for both bars. scrollY 300 gives 1.5, capped to 1, so the
                // solid bar is opaque and the transparent one hidden.
                var dy = scrollY.toFloat() / navHeight
                if (dy > 1) {
                    dy = 1f
                }
                findViewById<LinearLayout>(R.id.navigation).alpha = dy
                findViewById<ImageView>(R.id.navigation_iv_trans).alpha = dy
                findViewById<ImageView>(R.id.ready_navigation_rl).alpha = 1 - dy
            }
        })
    }

    private fun setReservationLiveStatus(reservation: Boolean) {
        // The anchor viewing their own room gets no reserve button; a null member falls through to
        // the normal states.
        if (member != null && member!!.userId == UserManager.UserSession.getAccount().userId) {
            findViewById<TextView>(R.id.live_tv_reservation_status).visibility = View.GONE
            return
        }
        // Reserved shows the gray rounded style; not reserved shows the red outlined call to
        // action.
        if (reservation) {
            findViewById<TextView>(R.id.live_tv_reservation_status).setTextColor(grayDark)
            findViewById<TextView>(R.id.live_tv_reservation_status).background = bgGrayRound
            findViewById<TextView>(R.id.live_tv_reservation_status).text = "已设预约"
        } else {
            findViewById<TextView>(R.id.live_tv_reservation_status).setTextColor(red)
            findViewById<TextView>(R.id.live_tv_reservation_status).text = "一键预约"
            findViewById<TextView>(R.id.live_tv_reservation_status).background =
                ColorResolver.getDrawable(resources, R.drawable.shape_bg_red_round_stroke)
        }
    }

    private fun setAttentionStatus(attented: Boolean) {
        // Same own-room check as the reservation button, here hiding the follow button.
        if (member != null && member!!.userId == UserManager.UserSession.getAccount().userId) {
            findViewById<TextView>(R.id.live_tv_attention_status).visibility = View.GONE
            return
        }
        if (attented) {
            findViewById<TextView>(R.id.live_tv_attention_status).setTextColor(grayDark)
            findViewById<TextView>(R.id.live_tv_attention_status).background = bgGrayRound
            findViewById<TextView>(R.id.live_tv_attention_status).text = "已关注"
        } else {
            findViewById<TextView>(R.id.live_tv_attention_status).setTextColor(white)
            findViewById<TextView>(R.id.live_tv_attention_status).text = "关注"
            findViewById<TextView>(R.id.live_tv_attention_status).background =
                ColorResolver.getDrawable(resources, R.drawable.shape_bg_red_round)
        }
    }

    private fun reservationLive() {
        // Skips the request when already reserved. liveId is the one stored by the last showInfo.
        if (liveInfo?.reservationLive == true) return
        LiveApi.service().reserveLive(Pair("liveId", liveId))
            .enqueue(object : ApiCallback<Empty>(context) {
                override fun onSuccess(
                    call: Call<Empty>,
                    response: Response<Empty>
                ) {
                    // The cache is updated before redrawing so that a later tap hits the early
                    // return above.
                    liveInfo?.reservationLive = true
                    setReservationLiveStatus(true)
                }
            })
    }

    private fun toProdActivity() {
        // The product list is started from an Activity; with any other context the tap does
        // nothing.
        if (context is Activity) {
            LivePlayProdListActivity.start(context as Activity, liveId)
        }
    }

    private fun back(withResult: Boolean = false) {
        if (context is Activity) {
            (context as Activity).apply {
                if (withResult)
                    setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Launches sharing only when the context is an Activity and both liveInfo and member are
     * present. Inside run, name, adverImgUrl, liveStatus and startTime come from liveInfo, and the
     * qualified liveId reads this view's field.
     */
    private fun share() {
        (context as? Activity)?.let {
            liveInfo?.run {
                member?.let { member ->
                    ShareActivity.ShareLauncher.start(
                        it,
                        name,
                        this@LiveReadyView.liveId,
                        adverImgUrl,
                        member.avatar,
                        member.nickName,
                        liveStatus,
                        TimeFormatter.formatShareTime(startTime)
                    )
                }
            }
        }
    }

    private fun attentionAuth() {
        // Follows the anchor by the anchorId in the cached LiveInfo. Nothing happens when the
        // anchor is already followed or before showInfo has supplied data.
        if (liveInfo?.isAttention == true) return
        liveInfo?.let {
            LiveApi.service().followAnchor(Pair("anchorId", it.anchorId))
                .enqueue(object : ApiCallback<Empty>(context) {
                    override fun onSuccess(
                        call: Call<Empty>,
                        response: Response<Empty>
                    ) {
                        liveInfo?.isAttention = true
                        setAttentionStatus(true)
                    }
                })
        }
    }

    private fun adjustStatus() {

        if (context is BaseActivity) {
            // Navigation bar dimension plus the status bar height, truncated to Int; this is the
            // scroll range of the fade.
            navHeight = (resources.getDimension(R.dimen.wg_navigation_height) + (context as BaseActivity).statusBarHeight()).toInt()
            (context as BaseActivity).apply {
                fitStatusBar(
                    this@LiveReadyView.findViewById<LinearLayout>(R.id.navigation),
                    this@LiveReadyView.findViewById<RelativeLayout>(R.id.navigation_rl)
                )
                fitStatusBar(
                    this@LiveReadyView.findViewById<FrameLayout>(R.id.ready_navigation),
                    this@LiveReadyView.findViewById<ImageView>(R.id.ready_navigation_rl)
                )
            }
        }

        // The solid bar, its transparent backdrop and the divider all start fully transparent. The
        // scroll listener raises the first two, but the divider stays hidden.
        findViewById<LinearLayout>(R.id.navigation).alpha = 0f
        findViewById<ImageView>(R.id.navigation_iv_left).setImageResource(R.drawable.ic_nav_arrow_back_black)
        findViewById<ImageView>(R.id.navigation_iv_trans).alpha = 0f
        findViewById<ImageView>(R.id.navigation_iv_line).alpha = 0f
    }
}
