/*
 * Drives the bottom control bar of a live room, showing a different set of buttons for viewers,
 * managers, anchors preparing or broadcasting, and replays. showInfo stores the room and anchor
 * account, binds every click and lays out the bar for the current LiveUIType; refreshLiveUIType,
 * setForbidden and the keyboard callbacks redraw it later through initLiveUIType. Clicks go
 * through onClick to chat sending, liking, sharing or one of several dialogs, which are built
 * lazily on first use and reused afterwards. The host must report keyboard height through
 * onShowKeyboard and onHideKeyboard, because the bar swaps to a separate input row while typing.
 */
package com.zenletra.fish.live.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.BounceInterpolator
import android.view.inputmethod.InputMethodManager

import androidx.constraintlayout.widget.ConstraintLayout

import com.zenletra.fish.LikeCountFormatter
import com.zenletra.fish.LiveChatManager
import com.zenletra.fish.LiveForbiddenListDialog
import com.zenletra.fish.LiveManagerListDialog
import com.zenletra.fish.LiveNoticeEditDialog
import com.zenletra.fish.LiveOnSaleProdDialog
import com.zenletra.fish.LiveProdManager
import com.zenletra.fish.LiveToolsDialog
import com.zenletra.fish.LiveUserMenuDialog
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.http.entity.bean.LiveIMType
import com.zenletra.fish.http.entity.bean.LiveInfo
import com.zenletra.fish.http.entity.bean.LiveUserType
import com.zenletra.fish.live.LiveInfoCardActivity
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.prod.ProductionActivity
import com.zenletra.fish.share.ShareActivity
import com.zenletra.fish.util.TimeFormatter
import kotlinx.android.synthetic.main.layout_live_play_bottom_widget.view.*

class LivePlayBottomView(context: Context?, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet), View.OnClickListener {

    // Stays 0 when showInfo gets a null LiveInfo; every send, dialog and launch below reads this
    // field rather than liveInfo.
    private var liveId = 0L
    // Defaults to the replay layout until showInfo or refreshLiveUIType sets the real role.
    private var liveType = LiveUIType.USER_REPLAY
    private var liveInfo: LiveInfo? = null
    // Taken once at construction; every chat message in sendMessage goes through this instance.
    private var wgTimManager = LiveChatManager.get()
    // Only the beauty button and the tools dialog's anchor action reach this listener; null simply
    // drops those clicks.
    private var onAnchorBottomClickListener: OnAnchorBottomClickListener? = null
    // Each dialog field below stays null until its button is first tapped, then the same instance
    // is reused and re-shown.
    private var liveForBiddenListDialog: LiveForbiddenListDialog? = null
    private var liveManagerListDialog: LiveManagerListDialog? = null
    private var liveNoticeEditDialog: LiveNoticeEditDialog? = null
    private var liveToolsDialog: LiveToolsDialog? = null
    private var liveOnSaleProdDialog: LiveOnSaleProdDialog? = null
    private var liveUserMenuDialog: LiveUserMenuDialog? = null

    // Inflates the layout into this view itself, so the synthetic view references used below
    // resolve against these children.
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_live_play_bottom_widget, this)
    }

    // Must be called before any click can work, since this is where every listener is bound;
    // calling it again rebinds the same listeners and relays the bar.
    fun showInfo(liveUIType: LiveUIType, liveInfo: LiveInfo?, member: AccountInfo?) {
        this.liveType = liveUIType
        this.liveInfo = liveInfo
        this.liveId = liveInfo?.liveId ?: 0L


        // Kept as the anchor's account: sendMessage compares its userId with the session user to
        // decide whether the sender is the pusher.
        this.member = member
        // With a null LiveInfo the like count and shop badge keep whatever text they already had.
        if (null != liveInfo) {
            live_iv_give_thumbs_up_number.text =
                LikeCountFormatter.formatLikeCount(liveInfo.likeCount)
            live_tv_shop_dot.text = "${liveInfo.itemCount}"
        }
        live_rl_shop.setOnClickListener(this)
        live_iv_share.setOnClickListener(this)
        live_iv_beauty.setOnClickListener(this)
        live_iv_anchor_more_tools.setOnClickListener(this)
        live_iv_give_thumbs_up.setOnClickListener(this)
        live_iv_user_more_tools.setOnClickListener(this)
        live_iv_manager_more_tools.setOnClickListener(this)
        live_iv_send.setOnClickListener(this)
        live_inputting_float.setOnClickListener(this)
        initLiveUIType(liveType)


    }

    fun setOnAnchorBottomClickListener(onAnchorBottomClickListener: OnAnchorBottomClickListener?) {
        this.onAnchorBottomClickListener = onAnchorBottomClickListener
    }

    // Lets the host switch role without resending room data, for example from preparing to
    // broadcasting.
    fun refreshLiveUIType(liveUIType: LiveUIType) {
        liveType = liveUIType
        initLiveUIType(liveType)
    }

    private var isForbidden = false
    // Muting disables the collapsed chat field and strips its background; unmuting first relays
    // the bar for the current role so its normal hint replaces the muted one, then re-enables the
    // field and restores the background.
    fun setForbidden(isForbidden: Boolean) {
        this.isForbidden = isForbidden
        if (isForbidden) {
            live_ed_chat.apply {
                hint = "您已被主播禁言"
                isEnabled = false
                background = null
            }
        } else {
            initLiveUIType(liveType)
            live_ed_chat.apply {
                isEnabled = true
                setBackgroundResource(R.drawable.shape_bg_live_push_chat)
            }
        }
    }

    // Used for like counts pushed from outside; the local tap path never updates this number
    // itself.
    fun setGiveThumbsUpNum(num: Long) {
        live_iv_give_thumbs_up_number.text = LikeCountFormatter.formatLikeCount(num)
    }

    // Matches the clicked view by identity against each child; the anchor and manager tool buttons
    // both open the same tools dialog, whose content is set by liveType.
    override fun onClick(v: View?) {
        if (v == live_iv_share) {
            share(liveInfo, member)
        } else if (v == live_iv_give_thumbs_up) {
            // Sends a single like for this room before the animation plays, so a tap that finds
            // liveId at 0 still animates.
            LikeCountFormatter.sendLike(LiveIMType.TYPE_DO_LIKE, liveId, 1)
            showDoLikeAnimation()
        } else if (v == live_rl_shop) {
            showProdDialog()
        } else if (v == live_iv_beauty) {
            onAnchorBottomClickListener?.onBeautyClick()
        } else if (v == live_iv_anchor_more_tools) {
            showToolsDialog()
        } else if (v == live_iv_manager_more_tools) {
            showToolsDialog()
        } else if (v == live_iv_user_more_tools) {
            showUserMenuDialog()
        } else if (v == live_iv_send) {
            sendMessage()
        } else if (v == live_inputting_float) {
            // tapping the overlay above the input bar closes the keyboard
            if (live_fl_chat_inputting.visibility == View.VISIBLE) {
                hideKeyboard(live_fl_chat_inputting)
            }
        }
    }

    // Reads the expanded input field, not the collapsed live_ed_chat, because typing only happens
    // in the input row shown by initInputtingUI.
    private fun sendMessage() {
        val text = live_et_chat_inputting.text.toString()
        val messageText = text.trim()
        // Whitespace-only text such as "   " trims to empty, so nothing is sent, the field is not
        // cleared and the keyboard stays open.
        if (!TextUtils.isEmpty(messageText)) {
            // The sender type is picked in order: the anchor's own account sends as PUSHER, then a
            // manager-watching layout sends as MANAGER, and anyone else uses the default type.
            if (member != null && member!!.userId == UserManager.session.user().userId) {
                wgTimManager.sendText(
                    messageText,
                    LiveUserType.PUSHER
                )
            } else if (liveType == LiveUIType.MANAGER_WATCHING) {
                wgTimManager.sendText(
                    messageText,
                    LiveUserType.MANAGER
                )
            } else {
                wgTimManager.sendText(messageText)
            }
            // Clearing and hiding the keyboard happen only after a send, leaving a failed-empty
            // entry untouched.
            live_et_chat_inputting.setText("")
            hideKeyboard(live_et_chat_inputting)
        }
    }

    // Hides the soft keyboard through the window token of the given view; with HIDE_NOT_ALWAYS, a
    // keyboard that was shown forced is left open.
    private fun hideKeyboard(v: View) {
        val inputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            v.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    private var member: AccountInfo? = null

    // Launches sharing only when both the room and the anchor account are known, and requires the
    // view's context to be an Activity; the start time is formatted before it is passed on.
    private fun share(liveInfo: LiveInfo?, member: AccountInfo?) {
        if (liveInfo != null && member != null) {
            ShareActivity.ShareLauncher.launch(
                context as Activity,
                liveInfo.name,
                liveId,
                liveInfo.adverImgUrl,
                member.avatar,
                member.nickName,
                liveInfo.liveStatus,
                TimeFormatter.formatNYRSF(liveInfo.startTime)
            )
        }
    }

    // Needs a BaseActivity context, otherwise the tap is ignored; the dialog keeps the liveId and
    // anchorId it was built with, while the prepare flag, live type and item list are refreshed on
    // every show.
    private fun showProdDialog() {
        if (context is BaseActivity) {
            val activity = context as BaseActivity
            if (null == liveOnSaleProdDialog) {
                liveOnSaleProdDialog = LiveOnSaleProdDialog(activity, liveId, liveInfo?.anchorId ?: 0)
                liveOnSaleProdDialog?.apply {
                    // Refreshes the product manager and then opens the chosen product; the last
                    // argument is true for every role except replay.
                    setOnProdSelectListener {
                        LiveProdManager.get().refresh()
                        ProductionActivity.ProductionLauncher.launch(
                            activity,
                            it.id,
                            liveId,
                            1,
                            liveType != LiveUIType.USER_REPLAY
                        )
                    }
                    // The dialog reports a count and the shop badge is forced visible with it,
                    // replacing the itemCount text set by showInfo.
                    setOnHotCountListener { count ->
                        live_tv_shop_dot.apply {
                            visibility = View.VISIBLE
                            text = "$count"
                        }
                    }
                }
            }
            liveOnSaleProdDialog?.setPrepareMode(liveType == LiveUIType.ANCHOR_PREPARE)
            liveOnSaleProdDialog?.setLiveType(liveType)
            liveOnSaleProdDialog?.refresh()
            liveOnSaleProdDialog?.show()
        }
    }

    // Has no effect until the product dialog has been opened once, since before that the field is
    // null.
    fun updateHotProd(prodId: Long, isHot: Boolean) {
        liveOnSaleProdDialog?.setHotProd(prodId, isHot)
    }

    // The listener is attached only when the dialog is first built, but setLiveType runs on every
    // show so the dialog reflects role changes.
    private fun showToolsDialog() {
        if (context is BaseActivity) {
            val activity = context as BaseActivity
            if (null == liveToolsDialog) {
                liveToolsDialog = LiveToolsDialog(activity)
                liveToolsDialog?.setListener(object :
                    LiveToolsDialog.LiveToolsListener {

                    override fun onAnchorAction() {
                        onAnchorBottomClickListener?.onAnchorAction()
                    }

                    override fun onNoticeEdit() {
                        showNoticeEditDialog()
                    }

                    override fun onManagerList() {
                        showManagerListDialog()
                    }

                    override fun onCardList() {
                        // The card screen gets false only while the anchor is preparing, and true
                        // for every other role.
                        LiveInfoCardActivity.start(activity, liveId, liveType != LiveUIType.ANCHOR_PREPARE)
                    }

                    override fun onForbiddenList() {
                        showForbiddenListDialog()
                    }
                })
            }
            liveToolsDialog?.setLiveType(liveType)
            liveToolsDialog?.show()
        }
    }

    // Unlike the other dialogs this one is not refreshed before showing, so it relies on its own
    // state from creation.
    private fun showUserMenuDialog() {
        if (context is BaseActivity) {
            val activity = context as BaseActivity
            if (null == liveUserMenuDialog) {
                liveUserMenuDialog = LiveUserMenuDialog(activity, liveId)
            }
            liveUserMenuDialog?.show()
        }
    }

    // Reached only from the tools dialog; the prepare flag is reapplied each time so the same
    // instance works before and during the broadcast.
    private fun showNoticeEditDialog() {
        if (context is BaseActivity) {
            val activity = context as BaseActivity
            if (null == liveNoticeEditDialog) {
                liveNoticeEditDialog =
                    LiveNoticeEditDialog(activity, liveId)
            }
            liveNoticeEditDialog?.setPrepareMode(liveType == LiveUIType.ANCHOR_PREPARE)
            liveNoticeEditDialog?.show()
        }
    }

    private fun showManagerListDialog() {
        if (context is BaseActivity) {
            val activity = context as BaseActivity
            if (null == liveManagerListDialog) {
                liveManagerListDialog = LiveManagerListDialog(activity)
            }
            liveManagerListDialog?.refresh()
            liveManagerListDialog?.show()
        }
    }

    private fun showForbiddenListDialog() {
        if (context is BaseActivity) {
            val activity = context as BaseActivity
            if (null == liveForBiddenListDialog) {
                liveForBiddenListDialog = LiveForbiddenListDialog(activity, liveId)
            }
            liveForBiddenListDialog?.refresh()
            liveForBiddenListDialog?.show()
        }
    }

    // Anchor watching shares the manager layout; initManagerUI then picks the audience-facing hint
    // from liveType.
    private fun initLiveUIType(liveUIType: LiveUIType) {
        when (liveUIType) {
            LiveUIType.USER_WATCHING -> {
                initUserUI()
            }
            LiveUIType.MANAGER_WATCHING, LiveUIType.ANCHOR_WATCHING -> {
                initManagerUI()
            }
            LiveUIType.USER_REPLAY -> {
                initReplayUI()
            }
            LiveUIType.ANCHOR_PREPARE -> {
                initAnchorPrepareUI()
            }
            LiveUIType.ANCHOR_LIVING -> {
                initAnchorLiveUI()
            }
            else -> {
            }
        }
    }

    // Broadcasting anchor: tools, shop, share, beauty and the chat field are shown, while liking,
    // viewer menus and the input row stay hidden.
    private fun initAnchorLiveUI() {
        live_iv_anchor_more_tools.visibility = View.VISIBLE
        live_rl_shop.visibility = View.VISIBLE
        live_iv_share.visibility = View.VISIBLE
        live_iv_beauty.visibility = View.VISIBLE
        live_ed_chat.apply {
            visibility = View.VISIBLE
            hint = "跟观众聊点什么..."
        }

        live_iv_give_thumbs_up.visibility = View.GONE
        live_iv_give_thumbs_up_number.visibility = View.GONE
        live_iv_user_more_tools.visibility = View.GONE
        live_iv_manager_more_tools.visibility = View.GONE
        live_fl_chat_inputting.visibility = View.GONE
        live_inputting_float.visibility = View.GONE
    }

    // Same buttons as broadcasting but with the chat field hidden, since no chat exists before the
    // live starts.
    private fun initAnchorPrepareUI() {
        live_iv_anchor_more_tools.visibility = View.VISIBLE
        live_rl_shop.visibility = View.VISIBLE
        live_iv_share.visibility = View.VISIBLE
        live_iv_beauty.visibility = View.VISIBLE
        live_ed_chat.visibility = View.GONE

        live_iv_give_thumbs_up.visibility = View.GONE
        live_iv_give_thumbs_up_number.visibility = View.GONE
        live_iv_user_more_tools.visibility = View.GONE
        live_iv_manager_more_tools.visibility = View.GONE
        live_fl_chat_inputting.visibility = View.GONE
        live_inputting_float.visibility = View.GONE
    }

    // Viewer layout; muting is rechecked here because every relayout of the bar passes through
    // this method, and would otherwise restore the normal hint over the muted one.
    private fun initUserUI() {
        live_iv_give_thumbs_up.visibility = View.VISIBLE
        live_iv_give_thumbs_up_number.visibility = View.VISIBLE
        live_ed_chat.visibility = View.VISIBLE
        live_rl_shop.visibility = View.VISIBLE
        live_iv_share.visibility = View.VISIBLE
        live_iv_user_more_tools.visibility = View.VISIBLE

        live_iv_anchor_more_tools.visibility = View.GONE
        live_iv_beauty.visibility = View.GONE
        live_iv_manager_more_tools.visibility = View.GONE
        live_fl_chat_inputting.visibility = View.GONE
        live_inputting_float.visibility = View.GONE

        if (isForbidden) {
            live_ed_chat.apply {
                hint = "您已被主播禁言"
                isEnabled = false
                background = null
            }
        } else {
            live_ed_chat.hint = "跟主播聊点什么..."
        }
    }

    // Applies to both manager and anchor watching; only the hint text differs between them when
    // not muted.
    private fun initManagerUI() {
        live_iv_give_thumbs_up.visibility = View.VISIBLE
        live_iv_give_thumbs_up_number.visibility = View.VISIBLE
        live_ed_chat.visibility = View.VISIBLE
        live_rl_shop.visibility = View.VISIBLE
        live_iv_share.visibility = View.VISIBLE
        live_iv_manager_more_tools.visibility = View.VISIBLE

        live_iv_anchor_more_tools.visibility = View.GONE
        live_iv_beauty.visibility = View.GONE
        live_iv_user_more_tools.visibility = View.GONE

        live_fl_chat_inputting.visibility = View.GONE
        live_inputting_float.visibility = View.GONE

        if (isForbidden) {
            live_ed_chat.apply {
                hint = "您已被主播禁言"
                isEnabled = false
                background = null
            }
        } else {
            live_ed_chat.hint = if (liveType == LiveUIType.ANCHOR_WATCHING) {
                "跟观众聊点什么..."
            } else {
                "跟主播聊点什么..."
            }
        }
    }

    // Replay keeps only the shop and share buttons; chat, likes and all tool menus are hidden.
    private fun initReplayUI() {
        live_rl_shop.visibility = View.VISIBLE
        live_iv_share.visibility = View.VISIBLE

        live_iv_give_thumbs_up.visibility = View.GONE

        live_ed_chat.visibility = View.GONE
        live_iv_anchor_more_tools.visibility = View.GONE
        live_iv_beauty.visibility = View.GONE
        live_iv_give_thumbs_up.visibility = View.GONE
        live_iv_give_thumbs_up_number.visibility = View.GONE
        live_iv_user_more_tools.visibility = View.GONE
        live_iv_manager_more_tools.visibility = View.GONE
        live_fl_chat_inputting.visibility = View.GONE
        live_inputting_float.visibility = View.GONE
    }

    // The spacer view takes the keyboard height, for example 800 pixels, so the input row sits
    // above the keyboard; requestLayout is needed because changing layoutParams alone does not
    // relayout.
    fun onShowKeyboard(height: Int) {
        live_v_keyboard.apply {
            this.layoutParams.height = height
            requestLayout()
        }
        initInputtingUI()
    }

    // Collapses the spacer back to 0 and restores the role layout, which also hides the input row
    // again.
    fun onHideKeyboard() {
        hideKeyboard(live_ed_chat)
        live_v_keyboard.apply {
            this.layoutParams.height = 0
            requestLayout()
        }
        initLiveUIType(liveType)
    }

    // Hides every button while typing, so the input row and the dismiss overlay are the only
    // interactive parts of the bar.
    private fun initInputtingUI() {
        // the notice edit dialog takes the keyboard input itself, so the chat input bar stays hidden
        if (liveNoticeEditDialog?.isInputting() == true) {
            live_fl_chat_inputting.visibility = View.GONE
            live_inputting_float.visibility = View.GONE
        } else {
            live_fl_chat_inputting.visibility = View.VISIBLE
            live_inputting_float.visibility = View.VISIBLE
        }
        live_ed_chat.visibility = View.GONE

        live_rl_shop.visibility = View.GONE
        live_iv_share.visibility = View.GONE
        live_iv_give_thumbs_up.visibility = View.GONE
        live_iv_give_thumbs_up_number.visibility = View.GONE
        live_iv_anchor_more_tools.visibility = View.GONE
        live_iv_beauty.visibility = View.GONE
        live_iv_user_more_tools.visibility = View.GONE
        live_iv_manager_more_tools.visibility = View.GONE


        // Replay and prepare leave the input hint unchanged since neither layout shows a chat
        // field; the muted case only changes the hint here and does not disable the input field.
        when (liveType) {
            LiveUIType.USER_WATCHING, LiveUIType.MANAGER_WATCHING -> {
                if (isForbidden) {
                    live_et_chat_inputting.hint = "您已被主播禁言"
                } else {
                    live_et_chat_inputting.hint = "跟主播聊点什么..."
                }
            }
            LiveUIType.ANCHOR_WATCHING, LiveUIType.ANCHOR_LIVING -> {
                live_et_chat_inputting.hint = "跟观众聊点什么..."
            }
            LiveUIType.USER_REPLAY -> {
            }
            LiveUIType.ANCHOR_PREPARE -> {
            }
            else -> {
            }
        }
    }

    // Clearing first lets rapid repeat taps restart the effect instead of stacking animations.
    private fun showDoLikeAnimation() {
        live_iv_give_thumbs_up.clearAnimation()
        val likeAnimationIn = AnimationUtils.loadAnimation(context, R.anim.anim_live_do_like_in)
        val likeAnimationOut = AnimationUtils.loadAnimation(context, R.anim.anim_live_do_like_out)
        // Setting the animation on the view and calling start marks it to begin on the next frame,
        // so the listener attached just after still receives the end callback.
        live_iv_give_thumbs_up.animation = likeAnimationIn
        likeAnimationIn.interpolator = AnticipateOvershootInterpolator()
        likeAnimationOut.interpolator = BounceInterpolator()
        likeAnimationIn.start()
        likeAnimationIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            // Chains the second animation once the first finishes, giving an in-then-out effect
            // with a bounce on the way out.
            override fun onAnimationEnd(animation: Animation?) {
                live_iv_give_thumbs_up.animation = likeAnimationOut
                likeAnimationOut.start()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })
    }

    // Implemented by the host to handle the beauty button and the tools dialog's anchor action.
    interface OnAnchorBottomClickListener {
        fun onBeautyClick()
        fun onAnchorAction()
    }
}
