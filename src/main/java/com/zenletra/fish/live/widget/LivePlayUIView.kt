/*
 * Runs the chat and overlay layer of a live room. showInfo passes the room data to the head,
 * bottom, notice and hot-product child views and builds the chat list. Unless in replay, it also
 * loads living data. It then registers this view with LiveChatManager and LiveIMManager, whose
 * callbacks deliver chat, counts, bans, manager changes and card updates. New messages go into
 * msgList, and the scroll listener, touch listener and jump button share hasLatestMessage,
 * lastTotalCount and isUserMove to decide between scrolling and only showing the button. Tapping a
 * message opens a moderation menu for managers and anchors, and its confirmed choices call
 * LiveApi.
 */
package com.zenletra.fish.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.LiveApi
import com.zenletra.fish.LiveChatManager
import com.zenletra.fish.LiveIMListener
import com.zenletra.fish.LiveIMManager
import com.zenletra.fish.CancelNoticeRequest
import com.zenletra.fish.MessageAdapter
import com.zenletra.fish.LiveMessageMenu
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.http.entity.bean.LiveIMType
import com.zenletra.fish.http.entity.bean.LiveInfo
import com.zenletra.fish.http.entity.bean.LiveMsgNor
import com.zenletra.fish.http.entity.bean.LiveMsgSys
import com.zenletra.fish.http.entity.bean.LiveStatus
import com.zenletra.fish.http.entity.bean.LiveUserType
import com.zenletra.fish.http.entity.bean.LivingInfoType
import com.zenletra.fish.http.entity.bean.WGImMsgData
import com.zenletra.fish.http.entity.resp.LiveInfoCard
import com.zenletra.fish.http.entity.resp.LivingInfo
import com.zenletra.fish.http.entity.resp.RecommendItem
import com.zenletra.fish.live.LivePlayActivity
import com.zenletra.fish.live.holder.LiveMessageHolder
import com.zenletra.fish.mine.UserManager
import com.zenletra.network.NetworkContext
import com.zenletra.network.base.Empty
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.layout_live_play_ui_view.view.*
import retrofit2.Call
import retrofit2.Response

/**
 * One instance serves as IM listener, status listener and message-holder listener, so chat events,
 * status changes and taps on chat rows all arrive here.
 */
class LivePlayUIView : ConstraintLayout, View.OnClickListener, View.OnTouchListener, LiveIMListener,
    LiveChatManager.LiveStatusListener, LiveMessageHolder.MessageHolderListener {

    /**
     * Created in the constructor but attached to the RecyclerView only in initChatList; its
     * itemCount and last visible position drive every scroll decision below.
     */
    private lateinit var llMgr: LinearLayoutManager
    /**
     * Stays null until initChatList runs, so any refresh attempted before showInfo is skipped by
     * the safe calls.
     */
    private var adapter: MessageAdapter? = null
    /**
     * Backing list handed to MessageAdapter; holds LiveMsgNor and LiveMsgSys items and is trimmed
     * from the front to MAX_MESSAGE entries.
     */
    private val msgList = ArrayList<Any>()
    /**
     * Set whenever a message arrives and cleared by the scroll listener once the last counted item
     * is visible; while it is false the jump button stays hidden on scroll.
     */
    private var hasLatestMessage = false
    /**
     * llMgr.itemCount as of the last adapter refresh, so messages appended without a refresh are
     * not counted in it yet.
     */
    private var lastTotalCount = 0
    /**
     * Set by a drag on the list; while true, messages from others that arrive while the reader is
     * behind are appended without refreshing or scrolling.
     */
    private var isUserMove = false
    private val MAX_MESSAGE = 500
    private var onAnchorBottomClickListener: LivePlayBottomView.OnAnchorBottomClickListener? = null
    /**
     * Remains USER_REPLAY until showInfo or refreshLiveUIType sets it; it gates the default
     * message, the living-data load and the moderation menu.
     */
    private var liveUIType = LiveUIType.USER_REPLAY
    private var liveInfo: LiveInfo? = null
    /**
     * Zero when showInfo gets no info; every ban and living-info request sends this id.
     */
    private var liveId: Long = 0

    /**
     * Inflates the layout into this view first, because every synthetic child reference used later
     * resolves against it.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_live_play_ui_view, this)
        llMgr = LinearLayoutManager(context)
    }

    fun setOnBottomClickListener(listener: LivePlayBottomView.OnAnchorBottomClickListener?) {
        onAnchorBottomClickListener = listener
    }

    /**
     * Pushes a new role to four child views without reloading any data; the manager add and delete
     * events use it when the current user's rights change.
     */
    fun refreshLiveUIType(liveUIType: LiveUIType) {
        this.liveUIType = liveUIType

        live_play_bottom_view.refreshLiveUIType(this.liveUIType)
        live_play_head_view.refreshLiveUIType(this.liveUIType)
        live_notice_view.refreshLiveUIType(this.liveUIType)
        live_hot_prod_view.refreshLiveUIType(this.liveUIType)
    }

    /**
     * Only the three watching roles get the default notice message while the room is live, and an
     * ended room goes straight to liveEndEvent. Replay skips the living-data fetch. The bottom
     * listener is handed on here, so setOnBottomClickListener must be called before this method.
     */
    fun showInfo(liveUIType: LiveUIType, info: LiveInfo?, accountInfo: AccountInfo?) {

        liveInfo = info
        this.liveUIType = liveUIType
        liveId = info?.liveId ?: 0

        live_play_bottom_view.showInfo(this.liveUIType, info, accountInfo)
        live_play_head_view.showInfo(this.liveUIType, info, accountInfo)
        live_notice_view.showInfo(this.liveUIType, liveId)
        live_hot_prod_view.showInfo(this.liveUIType, liveId)

        // Must precede the status handling below, because showDefaultMessage appends to the list
        // and relies on llMgr being attached and the adapter existing.
        initChatList()

        // Registration with both managers comes after initChatList, so incoming callbacks find the
        // adapter already in place.
        LiveChatManager.getInstance().register(this)

        info?.let {
            when (LiveStatus.newInstance(it.liveStatus)) {
                LiveStatus.LIVE -> {
                    live_recycler_view.visibility = View.VISIBLE
                    // 观看直播时显示默认提示消息
                    if (this.liveUIType == LiveUIType.USER_WATCHING || this.liveUIType == LiveUIType.MANAGER_WATCHING || this.liveUIType == LiveUIType.ANCHOR_WATCHING) {
                        showDefaultMessage()
                    }
                }
                LiveStatus.END -> {
                    liveEndEvent()
                }
                else -> {
                }
            }
        }

        if (liveUIType != LiveUIType.USER_REPLAY) { // 回放不需要再重新拉去直播数据了
            initLivingData(LivingInfoType.TYPE_ALL)
        }

        live_play_bottom_view.setOnAnchorBottomClickListener(onAnchorBottomClickListener)
        LiveIMManager.getInstance().register(this)
    }

    /**
     * Replaces the whole list, then resyncs lastTotalCount from llMgr.itemCount so later scroll
     * checks compare against the refreshed list.
     */
    fun initMessageList(list: ArrayList<Any>) {
        msgList.clear()
        msgList.addAll(list)
        adapter?.notifyDataChanged()
        lastTotalCount = llMgr.itemCount
    }

    fun refreshData(list: ArrayList<Any>) = initMessageList(list)

    /**
     * Reverse stacking keeps the chat anchored at its bottom. Once the last item counted in
     * lastTotalCount is visible, the scroll listener hides the jump button and refreshes the
     * adapter so messages held back during a drag appear. Example: with lastTotalCount 20 and item
     * 15 last visible the button shows; on reaching item 19 it hides and both flags clear.
     */
    private fun initChatList() {
        live_recycler_view.layoutManager = llMgr
        adapter = MessageAdapter(msgList)
        live_recycler_view.adapter = adapter
        llMgr.stackFromEnd = true
        adapter?.setMessageHolderListener(this)
        // The touch listener only records drags into isUserMove and never consumes events.
        live_recycler_view.setOnTouchListener(this)
        live_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastIndex = llMgr.findLastVisibleItemPosition()
                if (hasLatestMessage) {
                    if (lastIndex < lastTotalCount - 1) {
                        live_tv_scroll_to_latest.visibility = View.VISIBLE
                    } else {
                        live_tv_scroll_to_latest.visibility = View.GONE
                        adapter?.notifyDataChanged()
                        hasLatestMessage = false
                        isUserMove = false
                    }
                } else {
                    live_tv_scroll_to_latest.visibility = View.GONE
                }
            }
        })
        live_tv_scroll_to_latest.setOnClickListener(this)
    }

    /**
     * 显示默认消息
     */
    private fun showDefaultMessage() {
        // Builds a system message from two string resources, falling back to empty strings when
        // there is no context, and stamps it with server time.
        val title = context?.resources?.getString(R.string.wg_live_notice_title) ?: ""
        val content = context?.resources?.getString(R.string.wg_live_notice_content) ?: ""
        showMessageList(
            LiveMsgSys(
                title,
                "",
                content,
                NetworkContext.getServerTime(),
                LiveUserType.NORMAL.type
            )
        )
    }

    /**
     * Wraps an incoming chat message; a missing operator name or image becomes an empty string
     * rather than null.
     */
    override fun normalTextEvent(msgData: WGImMsgData) {
        showMessageList(
            LiveMsgNor(
                msgData.operatorName ?: "",
                msgData.operatorAdverImg ?: "",
                msgData.chatContent,
                NetworkContext.getServerTime(),
                msgData.userType,
                msgData.executedUserId
            )
        )
    }

    /**
     * Stores the new viewer number from msg.value in liveInfo and the head view, while count goes
     * only to the message view.
     */
    override fun watchEvent(count: Long, msg: WGImMsgData) {
        liveInfo?.viewCount = msg.value
        live_play_head_view.setWatcherNum(msg.value)
        live_play_message_view.watchEvent(count, msg)
    }

    /**
     * Every active event goes to the message view; only follow events also update the head view's
     * attention number from msg.value.
     */
    override fun activeEvent(type: Int, msg: WGImMsgData) {
        live_play_message_view.activeEvent(type, msg)
        if (msg.msgType == LiveIMType.TYPE_DO_ATTENTION.status) {
            live_play_head_view.setAttentionNum(msg.value)
        }
    }

    /**
     * The bottom view gets the callback's count, while the head view's like number comes from
     * msg.value.
     */
    override fun likeEvent(count: Long, msg: WGImMsgData) {
        live_play_bottom_view.setGiveThumbsUpNum(count)
        live_play_head_view.setLikeNum(msg.value)
    }

    /**
     * Does nothing unless the context is a LivePlayActivity; showInfo also calls it when the room
     * has already ended.
     */
    override fun liveEndEvent() {
        // 直播结束
        (context as? LivePlayActivity)?.showLiveEnded()
    }

    /**
     * Disables the current user's own input when they are the target, then flags every listed
     * normal message whose userId matches the executed user.
     */
    override fun forbiddenEvent(type: LiveIMType, msg: WGImMsgData) { // 禁言
        if (UserManager.currentUser().userId == msg.executedUserId) { // 如果被禁言的用户是自己
            live_play_bottom_view.setForbidden(true)
        }
        // 消息列表中
        msgList.forEach {
            if (it is LiveMsgNor) {
                if (it.userId == msg.executedUserId) { // 消息列表中有被禁言的成员的消息就禁言他
                    it.isForbidden = true
                }
            }
        }
    }

    /**
     * Mirror of forbiddenEvent: re-enables the current user's input if they are the target and
     * clears the flag on that user's listed messages.
     */
    override fun cancelForbiddenEvent(type: LiveIMType, msg: WGImMsgData) { // 解禁
        if (UserManager.currentUser().userId == msg.executedUserId) { // 如果被解禁的用户是自己
            live_play_bottom_view.setForbidden(false)
        }
        // 消息列表中
        msgList.forEach {
            if (it is LiveMsgNor) {
                if (it.userId == msg.executedUserId) { // 消息列表中有被解禁的成员的消息就解除禁言
                    it.isForbidden = false
                }
            }
        }
    }

    /**
     * 公告相关
     */
    override fun noticeModifyEvent() {
        // Refetches only the notice section; LivingInfoCallback shows whichever sections the
        // response carries.
        CancelNoticeRequest(liveId).send(LivingInfoCallback(context, WeakReference(this)), LivingInfoType.TYPE_NOTICE)
    }

    override fun noticeCancelEvent() {
        hideNotice()
    }

    /**
     * 直播信息相关
     */
    override fun infoCardModifyEvent() {
        // Refetches the info card through the same request and callback path as the notice.
        CancelNoticeRequest(liveId).send(
            LivingInfoCallback(
                context,
                WeakReference(this)
            ), LivingInfoType.TYPE_INFO_CARD
        )
    }

    override fun infoCardCancelEvent() {
        hideInfoCard()
    }

    /**
     * 热卖商品相关
     */
    override fun hotProdModifyEvent() {
        // Refetches the hot product through the same request and callback path.
        CancelNoticeRequest(liveId).send(LivingInfoCallback(context, WeakReference(this)), LivingInfoType.TYPE_HOT_PROD)
    }

    override fun hotProdCancelEvent() {
        hideHotProd()
    }

    /**
     * When the current user is the one promoted, the whole overlay switches to MANAGER_WATCHING
     * and a one-button dialog appears, closing on confirm. Every listed normal message from that
     * member is then marked as a manager's and the list refreshed. This also stops other managers
     * from opening the moderation menu on those messages.
     */
    override fun addManagerEvent(memberId: Long) {
        // 设为管理员
        if (memberId == UserManager.currentUser().userId) {
            refreshLiveUIType(LiveUIType.MANAGER_WATCHING)
            // 提示
            val wgDialog = WGDialog(context)
            wgDialog.setGravity(Gravity.CENTER)
            wgDialog.setContent("您已被主播设为当前直播间管理，可进行商品上下架，推荐商品，编辑公告，禁言操作")
            wgDialog.setConfirmText("确定")
            wgDialog.setConfirmColor(ColorResolver.getColor(resources, R.color.wg_color_red))
            wgDialog.isCancelable = true
            wgDialog.setDuration(5000)
            wgDialog.setItemListener(WGDialog.Item.RIGHT, DismissDialogListener((wgDialog)))
            wgDialog.show()
        }

        msgList.forEach {
            if (it is LiveMsgNor) {
                if (it.userId == memberId) {
                    it.userType = LiveUserType.MANAGER.type
                }
            }
        }
        adapter?.notifyDataChanged()
    }

    /**
     * Demotion always drops the current user to USER_WATCHING and resets that member's listed
     * messages to NORMAL before refreshing.
     */
    override fun deleteManagerEvent(memberId: Long) {
        // 取消管理员
        if (memberId == UserManager.currentUser().userId) {
            refreshLiveUIType(LiveUIType.USER_WATCHING)
            // 提示
            ToastHelper.show(context, "您已被主播取消管理员权限")
        }

        msgList.forEach {
            if (it is LiveMsgNor) {
                if (it.userId == memberId) {
                    it.userType = LiveUserType.NORMAL.type
                }
            }
        }
        adapter?.notifyDataChanged()
    }

    override fun hideEventMessage(type: LiveIMType) {
        live_play_message_view.hideView(type)
    }

    /**
     * Adds one message and decides whether to show it now. Once MAX_MESSAGE is reached the oldest
     * entry goes first, so the list never exceeds 500. Without a drag the list always refreshes
     * and scrolls to the end. After a drag it does so only for the user's own message or when the
     * reader is at the bottom; otherwise the message waits for the scroll listener or the jump
     * button.
     */
    private fun showMessageList(msg: Any) {
        if (msgList.size >= MAX_MESSAGE) msgList.removeAt(0)
        // lastTotalCount is the llMgr.itemCount value from the last refresh. If lastIndex is below
        // lastTotalCount - 1, the reader is behind and the jump button appears.
        val lastIndex = llMgr.findLastVisibleItemPosition()
        if (lastIndex < lastTotalCount - 1) live_tv_scroll_to_latest.visibility = View.VISIBLE
        hasLatestMessage = true
        msgList.add(msg)
        // Example: after a drag with lastTotalCount 30 and item 25 last visible, another user's
        // message stays unrefreshed and the button shows; with item 29 visible it would refresh
        // and scroll.
        if (isUserMove) {
            if (isSelfMessage(msg) || lastIndex >= lastTotalCount - 1) {
                adapter?.notifyDataChanged()
                // Resync right after the refresh so the next comparison uses the new count.
                lastTotalCount = llMgr.itemCount
                live_recycler_view.scrollToPosition(msgList.size - 1)
            }
        } else {
            adapter?.notifyDataChanged()
            lastTotalCount = llMgr.itemCount
            live_recycler_view.scrollToPosition(msgList.size - 1)
        }
    }

    /**
     * Only normal messages carry a sender id, so system messages never count as the user's own.
     */
    private fun isSelfMessage(msg: Any): Boolean {
        if (msg is LiveMsgNor) {
            return msg.userId == UserManager.currentUser().userId
        }
        return false
    }

    /**
     * Hides the chat list and every overlay card while the keyboard is up, leaving the bottom view
     * to adjust to the keyboard height.
     */
    fun onShowKeyboard(height: Int) {
        live_play_bottom_view.onShowKeyboard(height)

        live_play_message_view.visibility = View.GONE
        live_recycler_view.visibility = View.GONE
        live_info_card_view.visibility = View.GONE
        live_hot_prod_view.visibility = View.GONE
        live_notice_view.visibility = View.GONE
    }

    /**
     * Sets all five views back to VISIBLE, whatever their state was before the keyboard opened.
     */
    fun onHideKeyboard() {
        live_play_bottom_view.onHideKeyboard()

        live_play_message_view.visibility = View.VISIBLE
        live_recycler_view.visibility = View.VISIBLE
        live_info_card_view.visibility = View.VISIBLE
        live_hot_prod_view.visibility = View.VISIBLE
        live_notice_view.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v) {
            live_tv_scroll_to_latest -> { // 滑动到最新一条消息
                // Forces held-back messages in, scrolls to the last item and ends drag mode;
                // hasLatestMessage is cleared afterwards by the scroll listener once it sees the
                // bottom.
                adapter?.notifyDataChanged()
                lastTotalCount = llMgr.itemCount
                live_recycler_view.scrollToPosition(msgList.size - 1)
                isUserMove = false
            }
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event != null) {
            if (event.action == MotionEvent.ACTION_MOVE) isUserMove = true
        }
        // Returning false lets the RecyclerView still receive the event and scroll.
        return false
    }

    /**
     * Only managers and anchors get the menu. Nobody can act on their own message or on the
     * pusher's, and a manager cannot act on another manager. Each menu item opens a confirm dialog
     * whose confirm button sends the request and dismisses the menu.
     */
    override fun onClick(liveMsgNor: LiveMsgNor) {
        if (liveUIType == LiveUIType.MANAGER_WATCHING || liveUIType == LiveUIType.ANCHOR_WATCHING || liveUIType == LiveUIType.ANCHOR_LIVING) {
            val self = liveMsgNor.userId == UserManager.currentUser().userId
            val pusher = liveMsgNor.userType == LiveUserType.PUSHER.type
            val manager = liveMsgNor.userType == LiveUserType.MANAGER.type
            if (self || pusher) return
            if (liveUIType == LiveUIType.MANAGER_WATCHING && manager) return

            val menu = LiveMessageMenu(liveMsgNor, liveUIType, context)
            menu.setListener(object : LiveMessageMenu.LiveMessageMenuListener {
                override fun onBanClick() {
                    // 禁言
                    val wgDialog = WGDialog(context)
                    wgDialog.setGravity(Gravity.CENTER)
                    wgDialog.setContent("是否将${liveMsgNor.sender}禁言")
                    wgDialog.setCancelText("取消")
                    wgDialog.setConfirmText("确定")
                    wgDialog.setConfirmColor(ColorResolver.getColor(resources, R.color.wg_color_red))
                    wgDialog.setItemListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
                        override fun onAction(index: Int, checked: Boolean) {
                            bannedUserInChatRoom(liveMsgNor.userId)
                            menu.dismiss()
                        }
                    })
                    wgDialog.show()
                }

                override fun onUnbanClick() {
                    // 解除禁言
                    val wgDialog = WGDialog(context)
                    wgDialog.setGravity(Gravity.CENTER)
                    wgDialog.setContent("确认取消${liveMsgNor.sender}的禁言")
                    wgDialog.setCancelText("取消")
                    wgDialog.setConfirmText("确定")
                    wgDialog.setConfirmColor(ColorResolver.getColor(resources, R.color.wg_color_red))
                    wgDialog.setItemListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
                        override fun onAction(index: Int, checked: Boolean) {
                            cancelannedUserInChatRoom(liveMsgNor.userId)
                            menu.dismiss()
                        }
                    })
                    wgDialog.show()
                }

                override fun onSetManagerClick() {
                    // 设为管理员
                    val wgDialog = WGDialog(context)
                    wgDialog.setGravity(Gravity.CENTER)
                    wgDialog.setContent("是否将\"${liveMsgNor.sender}\"设为管理员？管理员可上下架商品，修改告，对用户禁言。每位主播最多可设置2位管理。")
                    wgDialog.setCancelText("取消")
                    wgDialog.setConfirmText("确定")
                    wgDialog.setConfirmColor(ColorResolver.getColor(resources, R.color.wg_color_red))
                    wgDialog.setItemListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
                        override fun onAction(index: Int, checked: Boolean) {
                            setManager(liveMsgNor.userId)
                            menu.dismiss()
                        }
                    })
                    wgDialog.show()
                }

                override fun onCancelManagerClick() {
                    // 取消管理员
                    val wgDialog = WGDialog(context)
                    wgDialog.setGravity(Gravity.CENTER)
                    wgDialog.setContent("确认删除\"${liveMsgNor.sender}\"的管理员权限")
                    wgDialog.setCancelText("取消")
                    wgDialog.setConfirmText("确定")
                    wgDialog.setConfirmColor(ColorResolver.getColor(resources, R.color.wg_color_red))
                    wgDialog.setItemListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
                        override fun onAction(index: Int, checked: Boolean) {
                            cancelManager(liveMsgNor.userId)
                            menu.dismiss()
                        }
                    })
                    wgDialog.show()
                }

            })
            menu.show()
        }
    }

    /**
     * Sends the target as a one-element array under bannerUserIdList together with liveId; the
     * success toast comes only from the onResponse override.
     */
    private fun bannedUserInChatRoom(userId: Long) { // 禁言
        val args = LinkedHashMap<String, Any>()
        args["liveId"] = liveId
        args["bannerUserIdList"] = arrayOf(userId)
        LiveApi.getInstance().banUser(args).enqueue(object : ApiCallback<Empty>(context) {
            override fun onResponse(call: Call<Empty>?, response: Response<Empty>?) {
                ToastHelper.show(context, "禁言成功")
            }
        })
    }

    /**
     * Unlike the ban call, this one sends a single userId alongside liveId.
     */
    private fun cancelannedUserInChatRoom(userId: Long) { // 取消禁言
        val args = LinkedHashMap<String, Long>()
        args["userId"] = userId
        args["liveId"] = liveId
        LiveApi.getInstance().unbanUser(args).enqueue(object : ApiCallback<Empty>(context) {
            override fun onResponse(call: Call<Empty>?, response: Response<Empty>?) {
                ToastHelper.show(context, "取消禁言成功")
            }
        })
    }

    /**
     * Sends only the member id and no liveId.
     */
    private fun setManager(memberId: Long) { // 设置管理员
        LiveApi.getInstance().addManager(Pair("memberId", memberId)).enqueue(object : ApiCallback<Empty>(context) {
            override fun onResponse(call: Call<Empty>?, response: Response<Empty>?) {
                ToastHelper.show(context, "设置管理员成功")
            }
        })
    }

    private fun cancelManager(memberId: Long) { // 取消管理员
        LiveApi.getInstance().removeManager(Pair("memberId", memberId)).enqueue(object : ApiCallback<Empty>(context) {
            override fun onResponse(call: Call<Empty>?, response: Response<Empty>?) {
                ToastHelper.show(context, "取消管理员成功")
            }
        })
    }

    override fun prodListUpdateEvent() {

    }

    /**
     * Called from showInfo with TYPE_ALL; the response is routed through LivingInfoCallback.
     */
    private fun initLivingData(type: LivingInfoType) {
        CancelNoticeRequest(liveId).send(LivingInfoCallback(context, WeakReference(this)), type)
    }

    private fun showNotice(announce: String) {
        live_notice_view.show(announce)
    }

    private fun hideNotice() {
        live_notice_view.hide()
    }

    private fun showInfoCard(liveInfoCard: LiveInfoCard) {
        live_info_card_view.show(liveInfoCard)
    }

    private fun hideInfoCard() {
        live_info_card_view.hide()
    }

    /**
     * A null item leaves the current hot product in place; otherwise the bottom view gets the
     * item's id with false.
     */
    private fun showHotProd(recommendItem: RecommendItem?) {
        if (recommendItem != null) {
            live_hot_prod_view.show(recommendItem)
            live_play_bottom_view.updateHotProd(recommendItem.id, false)
        }
    }

    private fun hideHotProd() {
        // Hides the card first, then passes the bottom view the id the card reports, with true.
        live_hot_prod_view.hide()
        live_play_bottom_view.updateHotProd(live_hot_prod_view.getProdId(), true)
    }

    /************************ 内部类  *********************************/

    private class LivingInfoCallback(context: Context?, private val viewRef: WeakReference<LivePlayUIView>?) :
        ApiCallback<LivingInfo>(context) {
        /**
         * Holds the view weakly, so once it has been collected get() returns null and the update
         * is dropped. Info card, notice and hot product are each applied only when present, and
         * absent sections leave the screen unchanged. The same callback serves TYPE_ALL and the
         * single-section refetches.
         */
        override fun onResponse(call: Call<LivingInfo>?, response: Response<LivingInfo>?) {
            val body = response?.body()
            if (body != null) {
                val livingInfo = body.livingInfo
                if (livingInfo != null) {
                    val infoCard = livingInfo.liveInfoCard
                    if (infoCard != null) {
                        viewRef?.get()?.showInfoCard(infoCard)
                    }
                    val notice = livingInfo.announce
                    if (notice != null) {
                        viewRef?.get()?.showNotice(notice)
                    }
                    val hotProd = livingInfo.recommendItem
                    if (hotProd != null) {
                        viewRef?.get()?.showHotProd(hotProd)
                    }
                }
            }
        }
    }
}
