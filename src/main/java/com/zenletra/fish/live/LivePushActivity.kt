/*
 * Drives the anchor (broadcaster) side of a live room, from camera preview through countdown,
 * stream start and the end summary. onCreate starts the camera preview and loads the live details
 * into liveInfo. Tapping start runs a five-second countdown on countdownHandler, then
 * checkStreamStatus asks the server for the stream state and branches to startLive, endLive or the
 * forbidden screen. Push events from TXLivePusher feed back into checkStreamStatus or schedule a
 * delayed restart. The flags liveEnded, countdownDone and streamActive are shared between the
 * handler, the push listener and the network callbacks, and gate what each may do next.
 */
package com.zenletra.fish.live

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tencent.rtmp.ITXLivePushListener
import com.tencent.rtmp.TXLivePushConfig
import com.tencent.rtmp.TXLivePusher
import com.tencent.rtmp.ui.TXCloudVideoView
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.R
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.LiveApi
import com.zenletra.fish.LiveIMManager
import com.zenletra.fish.LiveChatManager
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.LiveInfo
import com.zenletra.fish.http.entity.bean.LiveStatus
import com.zenletra.fish.http.entity.bean.LiveStreamType
import com.zenletra.fish.http.entity.resp.LiveDetailResp
import com.zenletra.fish.http.entity.resp.LiveEndResp
import com.zenletra.fish.http.entity.resp.LiveStartResp
import com.zenletra.fish.http.entity.resp.LiveStatusResp
import com.zenletra.fish.live.widget.LiveBeautySettingView
import com.zenletra.fish.live.widget.LivePlayBottomView
import com.zenletra.fish.live.widget.LivePlayUIView
import com.zenletra.fish.live.widget.LivePushEndView
import com.zenletra.fish.live.widget.LiveUIType
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.push.IntentKeys
import com.zenletra.network.ServerTimeHolder

import retrofit2.Call
import retrofit2.Response

/**
 * 直播间推流端
 */
class LivePushActivity : BaseActivity(), View.OnClickListener {

    /**
     * Exit confirmation dialog, kept so onDestroy can dismiss it if it is still showing.
     */
    private var dialog: WGDialog? = null
    /**
     * Set only by showLiveInfo. Until the detail request succeeds it is null, so startLive and the
     * restart message do nothing.
     */
    private var liveInfo: LiveInfo? = null
    /**
     * Set by endLive and never cleared. It stops the delayed restart, sends checkStreamStatus
     * straight to endLive and lets back press close the screen.
     */
    private var liveEnded: Boolean = false
    private var liveId: Long = 0
    private var pusher: TXLivePusher? = null
    /**
     * Set when the start button is tapped. Nothing in this class reads it afterwards.
     */
    private var startPushed = false
    /**
     * Becomes true when the countdown reaches zero. From then on, handleExit asks for confirmation
     * even if the status is still RESERVE.
     */
    private var countdownDone = false
    /**
     * Guards the push event listener. The first matching event sets it and triggers one status
     * check, and while it is true a push failure schedules no automatic restart.
     */
    private var streamActive = false

    companion object {
        /**
         * Opens the push screen. liveId is read back in onCreate and becomes 0 if it is absent.
         */
        fun start(activity: Activity, liveId: Long, groupId: String = "") {
            val intent = Intent(activity, LivePushActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.liveIdKey(), liveId)
            intent.putExtra(IntentKeys.RouterKeys.groupIdKey(), groupId)
            activity.startActivity(intent)
        }
    }

    /**
     * Message codes that countdownHandler switches on: one restarts the pusher, the other ticks
     * the countdown.
     */
    private val startWhat = BaseActivity.nextId()
    private val countdownWhat = BaseActivity.nextId()
    private var chatManager: LiveChatManager = LiveChatManager.instance.get()
    private var chatGroupId = ""
    /**
     * Seconds left on the countdown. It is never reset, so the countdown only runs once per
     * activity.
     */
    private var countdown = 5
    private var uiType = LiveUIType.ANCHOR_PREPARE

    /**
     * Runs on the main thread, so its view updates and flag changes do not race with the click
     * handlers.
     */
    @SuppressLint("HandlerLeak")
    private val countdownHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                // Delayed restart after a push failure. It reuses the push URL stored in liveInfo
                // and is skipped once the live has ended.
                startWhat -> {
                    liveInfo?.let {
                        if (!liveEnded) {
                            pusher?.startPusher(it.pushUrl)
                        }
                    }
                }
                // Counts down once per second. Starting from 5, the tap shows 5, then ticks show
                // 4, 3, 2, 1. The fifth tick reaches 0, so the status check runs about five
                // seconds after the tap.
                countdownWhat -> {
                    countdown--
                    if (countdown > 0) {
                        findViewById<TextView>(R.id.live_push_reverse_count).text =
                            countdown.toString()
                        sendEmptyMessageDelayed(countdownWhat, 1000)
                    } else {
                        countdownDone = true
                        findViewById<FrameLayout>(R.id.live_ly_ready_tips_center).visibility = View.GONE
                        checkStreamStatus()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_push)
        liveId = intent.getLongExtra(IntentKeys.RouterKeys.liveIdKey(), 0)
        // Leaves any chat group that is still joined before this room joins its own in joinChat.
        if (chatManager.isJoined) {
            chatManager.leave()
        }
        initKeyboardListener()
        // The pusher must exist before bindClickListeners, because bindPlayerListeners passes it
        // to the beauty settings view.
        initPusher()
        bindClickListeners()
        loadLiveDetail()
    }

    override fun onRestart() {
        super.onRestart()
        // Resumes only when the pusher reports it is not pushing, so an active push is left alone
        // when returning to the screen.
        pusher?.takeIf { !it.isPushing }?.also {
            it.resumePusher()
        }
    }

    override fun onKeyboardShown(keyBoardHeight: Int) {
        super.onKeyboardShown(keyBoardHeight)
        val playUIView = findViewById<LivePlayUIView>(R.id.live_play_ui_view)
        playUIView.onShowKeyboard(keyBoardHeight)
    }

    override fun onKeyboardHidden() {
        super.onKeyboardHidden()
        val playUIView = findViewById<LivePlayUIView>(R.id.live_play_ui_view)
        playUIView.onHideKeyboard()
    }

    /**
     * 设置点击事件
     */
    private fun bindClickListeners() {
        bindPlayerListeners()
        findViewById<ImageView>(R.id.live_iv_end_close).setOnClickListener(this)
        findViewById<Button>(R.id.live_btn_start_push).setOnClickListener(this)
        findViewById<ImageView>(R.id.live_iv_close).setOnClickListener(this)
    }

    /**
     * 底部操作栏UI交互监听
     */
    private fun bindPlayerListeners() {
        findViewById<LivePlayUIView>(R.id.live_play_ui_view).setOnBottomClickListener(object :
            LivePlayBottomView.OnAnchorBottomClickListener {
            override fun onAnchorAction() {
                pusher?.switchCamera()
            }

            override fun onBeautyClick() {
                findViewById<LiveBeautySettingView>(R.id.live_beauty_setting_view).visibility = View.VISIBLE
            }
        })
        findViewById<LiveBeautySettingView>(R.id.live_beauty_setting_view)
            .setOnCloseBeautyListener(object :
                LiveBeautySettingView.BeautyCloseListener {
                override fun onClose() {
                    findViewById<LiveBeautySettingView>(R.id.live_beauty_setting_view).visibility = View.GONE
                }
            })
        findViewById<LiveBeautySettingView>(R.id.live_beauty_setting_view).setPusher(pusher)
    }

    /**
     * After the live has ended, back closes the screen normally. Before that, it goes through the
     * same exit check as the close button.
     */
    override fun onBackPressed() {
        if (liveEnded) {
            super.onBackPressed()
        } else {
            handleExit()
        }
    }

    private fun handleExit() {
        // Before the countdown finishes, a reserved live has not been started on the server, so
        // the screen closes without the dialog. Any other status needs confirmation, because
        // closing ends the live.
        if (countdownDone || liveInfo?.liveStatus != LiveStatus.RESERVE.status) {
            showExitDialog()
            return
        }
        finish()
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<ImageView>(R.id.live_iv_end_close) -> {
                finish()
            }
            // Hides the start controls and shows the centre countdown with its initial value. The
            // first tick is posted one second later.
            findViewById<Button>(R.id.live_btn_start_push) -> {
                startPushed = true
                countdownHandler.sendEmptyMessageDelayed(countdownWhat, 1000L)
                findViewById<Button>(R.id.live_btn_start_push).visibility = View.GONE
                findViewById<LinearLayout>(R.id.live_ly_ready_tips_top).visibility = View.GONE
                findViewById<FrameLayout>(R.id.live_ly_ready_tips_center).visibility = View.VISIBLE
                findViewById<TextView>(R.id.live_push_reverse_count).text = countdown.toString()
            }
            findViewById<ImageView>(R.id.live_iv_close) -> {
                handleExit()
            }
        }
    }

    /**
     * 开播信息首次查询
     */
    private fun loadLiveDetail() {
        requestLiveDetail()
    }

    /**
     * 获取直播详情
     */
    private fun requestLiveDetail() {
        // The detail arrives asynchronously. Until it does, liveInfo stays null and the exit check
        // treats the status as not RESERVE.
        LiveApi.instance.getLiveDetail(
            Pair("liveId", liveId)
        ).enqueue(object : ApiCallback<LiveDetailResp>(this) {
            override fun onSuccess(call: Call<LiveDetailResp>, response: Response<LiveDetailResp>?) {
                response?.body()?.detail?.let { detail ->
                    showLiveInfo(detail)
                }
            }
        })
    }

    /**
     * 设置基础UI
     */
    private fun showLiveInfo(liveInfo: LiveInfo) {
        this.liveInfo = liveInfo
        // The group id from the detail response is kept; startLive takes the start response's id
        // only when the detail had none.
        liveInfo?.let { chatGroupId = it.chatGroupId }
        uiType = LiveUIType.ANCHOR_PREPARE
        findViewById<LivePlayUIView>(R.id.live_play_ui_view).showInfo(
            uiType,
            liveInfo,
            UserManager.UserSession.current()
        )
    }

    /**
     * 开始直播
     */
    private fun startLive() {
        // Only a reserved live is started on the server. A live already in LIVE status just
        // rejoins chat and pushes to the stored URL. Any other status does nothing here.
        if (liveInfo?.liveStatus == LiveStatus.RESERVE.status) {
            LiveApi.instance.startLive(Pair("liveId", liveId)).enqueue(object : ApiCallback<LiveStartResp>(this) {
                override fun onSuccess(call: Call<LiveStartResp>, response: Response<LiveStartResp>?) {
                    response?.body()?.live?.let { live ->
                        if (chatGroupId.isNullOrEmpty()) {
                            chatGroupId = live.chatGroupId
                        }
                        joinChat()
                        // Copies the new URLs and status into the shared liveInfo, so the restart
                        // message and the end page see current values.
                        liveInfo?.apply {
                            this.pushUrl = live.pushUrl
                            this.pullUrl = live.pullUrl
                            this.playbackUrl = live.playbackUrl
                            this.chatGroupId = live.chatGroupId
                            this.liveStatus = live.liveStatus
                        }
                        // Forces the local status to LIVE whatever the response carried. After
                        // this, handleExit always asks for confirmation.
                        liveInfo?.liveStatus = LiveStatus.LIVE.status
                        pusher?.startPusher(live.pushUrl)
                        uiType = LiveUIType.ANCHOR_LIVING
                        findViewById<LivePlayUIView>(R.id.live_play_ui_view).refreshLiveUIType(uiType)
                    }
                }
            })
        } else if (liveInfo?.liveStatus == LiveStatus.LIVE.status) {
            joinChat()
            pusher?.startPusher(liveInfo?.pushUrl)
            uiType = LiveUIType.ANCHOR_LIVING
            findViewById<LivePlayUIView>(R.id.live_play_ui_view).refreshLiveUIType(uiType)
        }
    }

    /**
     * 查询直播流状态
     */
    private fun checkStreamStatus() {
        // Once the live has ended, any later status check only repeats the end request instead of
        // querying the stream.
        if (liveEnded) {
            endLive()
        } else {
            LiveApi.instance.getLiveStatus(Pair("liveId", liveId)).enqueue(object : ApiCallback<LiveStatusResp>(this) {
                override fun onSuccess(call: Call<LiveStatusResp>, response: Response<LiveStatusResp>?) {
                    response?.body()?.let { resp ->
                        when (resp.streamStatus) {
                            LiveStreamType.TYPE_ACTIVE.status,
                            LiveStreamType.TYPE_NOT_ACTIVE.status -> {
                                streamActive = false
                                startLive()
                            }
                            LiveStreamType.TYPE_END.status -> {
                                endLive()
                                streamActive = false
                            }
                            // The forbidden screen hides the live content, stops pushing and
                            // closes the camera preview, but it does not call endLive.
                            LiveStreamType.TYPE_FORBIDDEN.status -> {
                                showForbidden()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * 违规提示
     */
    private fun showForbidden() {
        findViewById<ConstraintLayout>(R.id.live_ly_content).visibility = View.GONE
        findViewById<ImageView>(R.id.live_iv_end_close).visibility = View.VISIBLE
        findViewById<TextView>(R.id.live_tv_show_forbidden).visibility = View.VISIBLE
        stopPusher()
        pusher?.stopCameraPreview(true)
    }

    /**
     * 退出弹窗
     */
    private fun showExitDialog() {
        // Only the right-hand action ends the live. The left-hand one just closes the dialog, and
        // the live continues.
        val builder = WGDialog(this)
        builder.setGravity(Gravity.CENTER)
        builder.setMessage("是否退出直播\n退出后直播会直接关闭")
        builder.setLeftText("继续直播")
        builder.setRightText("确定关闭")
        builder.setItemListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
            override fun onItemClick(which: Int, isTop: Boolean) {
                endLive()
            }
        })
        dialog = builder
        dialog?.show()
    }

    /**
     * 停止推流
     */
    fun stopPusher() {
        pusher?.stopPusher()
    }

    override fun onDestroy() {
        chatManager.leave()
        // Removes pending countdown and restart messages, so none of them touch views or the
        // pusher after destruction.
        countdownHandler.removeCallbacksAndMessages(null)
        releasePusher()
        dialog?.dismiss()
        LiveIMManager.instance.release()
        super.onDestroy()
    }

    /**
     * 初始化推流
     */
    private fun initPusher() {
        val config = TXLivePushConfig()
        pusher = TXLivePusher(this)
        // Keeps the screen awake while the preview is showing. releasePusher turns this off again.
        findViewById<TXCloudVideoView>(R.id.live_video_view).keepScreenOn = true

        // The camera preview starts here, before any push URL is known. Pushing begins later in
        // startLive or through the restart message.
        pusher?.apply {
            setConfig(config)
            setVideoQuality(3, true, false)
            startCameraPreview(findViewById<TXCloudVideoView>(R.id.live_video_view))
            setPushListener(object : ITXLivePushListener {
                override fun onPushEvent(code: Int, msg: Bundle?) {
                    when (code) {
                        // Only the first occurrence while streamActive is false triggers a status
                        // check, which can in turn call startLive.
                        3004 -> {
                            if (!streamActive) {
                                streamActive = true
                                checkStreamStatus()
                            }
                        }
                        -1313,
                        -1307,
                        -1302,
                        -1301 -> {
                            // Each of these codes stops the pusher. A retry is scheduled three
                            // seconds later through startWhat only while no stream has been
                            // confirmed active.
                            stopPusher()
                            if (!streamActive) {
                                countdownHandler.sendEmptyMessageDelayed(startWhat, 3000L)
                            }
                        }
                        1002 -> {
                        }
                    }
                }

                override fun onNetStatus(status: Bundle?) {

                }
            })
        }
    }

    /**
     * Uses the group id chosen from the detail or the start response, so it must run after one of
     * those has set it.
     */
    private fun joinChat() {
        chatManager.join(this.chatGroupId, liveId)
    }

    /**
     * 释放推流
     */
    private fun releasePusher() {
        // Clears the listener before stopping, so the stop does not feed events back into
        // checkStreamStatus.
        pusher?.apply {
            stopCameraPreview(true)
            findViewById<TXCloudVideoView>(R.id.live_video_view).keepScreenOn = false
            setConfig(null)
            setPushListener(null)
            setBeautyFilter(0, 0, 0, 0)
            if (isPushing) {
                stopPusher()
            }
        }
    }

    //结束直播
    private fun endLive() {
        // The flag and status are set before the request, so they take effect even if the request
        // fails.
        liveEnded = true
        liveInfo?.liveStatus = LiveStatus.END.status
        LiveApi.instance.endLive(
            mutableMapOf<String, Long>().apply {
                put("liveId", liveId)
                // The end time comes from ServerTimeHolder, not from the device clock.
                put("endTime", ServerTimeHolder.serverTime())
            }
        ).enqueue(object : ApiCallback<LiveEndResp>(this) {
                override fun onSuccess(call: Call<LiveEndResp>, response: Response<LiveEndResp>?) {
                    response?.body()?.let { resp ->
                        resp.live?.let { data ->
                            liveInfo?.likeCount = data.likeCount
                            liveInfo?.shareCount = data.shareCount
                            liveInfo?.liveTime = data.liveTime
                            liveInfo?.attentionIncrease = data.attentionIncrease
                        }
                    }
                }

                // The end page and the camera shutdown run in onFinish, so they happen whether or
                // not the end request succeeded. Without a successful response, the page shows the
                // counts liveInfo already had.
                override fun onFinish() {
                    super.onFinish()
                    showEndPage()
                    stopPusher()
                    pusher?.stopCameraPreview(true)
                }
            })
    }

    /**
     * 结束页
     */
    private fun showEndPage() {
        findViewById<ConstraintLayout>(R.id.live_ly_content).visibility = View.GONE
        findViewById<ImageView>(R.id.live_iv_end_close).visibility = View.VISIBLE
        findViewById<LivePushEndView>(R.id.live_push_end_view).visibility = View.VISIBLE
        liveInfo?.let {
            findViewById<LivePushEndView>(R.id.live_push_end_view).showInfo(it)
        }
        // The snapshot is requested here, while stopPusher and the preview shutdown are called
        // right after showEndPage returns. When it is delivered, the captured frame becomes the
        // end view's background.
        pusher?.snapshot(object : TXLivePusher.ITXSnapshotListener {
            override fun onSnapshot(bmp: Bitmap) {
                findViewById<LivePushEndView>(R.id.live_push_end_view).setBackground(bmp)
            }
        })
    }
}
