/*
 * Plays one live room, chosen by the live id in the intent. onCreate leaves any chat group still
 * joined, sets up the shared player and its event listener, and requests the room detail.
 * applyRoom then picks a view from the room's status. After that the player events drive the
 * screen: a start event hides the waiting message and may join the chat group, while a disconnect
 * or end event either shows the ended screen or shows an offline notice and posts a reload three
 * seconds later. The ended flag is shared by the handler, the listener and showLiveEnded, and once
 * set it stops further reloads.
 */
package com.zenletra.fish.live

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.ui.TXCloudVideoView
import com.zenletra.common.glide.BlurUtil
import com.zenletra.common.glide.GlideLoader
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.LiveApi
import com.zenletra.fish.LiveChatManager
import com.zenletra.fish.LiveIMManager
import com.zenletra.fish.LivePagerAdapter2
import com.zenletra.fish.LivePlayer
import com.zenletra.fish.LiveProdManager
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.http.entity.bean.AccountInfo
import com.zenletra.fish.http.entity.bean.LiveInfo
import com.zenletra.fish.http.entity.bean.LiveStatus
import com.zenletra.fish.http.entity.bean.LiveUserType
import com.zenletra.fish.http.entity.resp.LiveResp
import com.zenletra.fish.live.widget.LiveReadyView
import com.zenletra.fish.live.widget.LiveUIType
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.network.NetworkContext

import retrofit2.Call
import retrofit2.Response

class LivePlayActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * @param source：0为其他，1为首页入口入栈
         */
        fun start2(activity: Activity, liveId: Long, source: Int = 0,requestCode:Int=0) {
            // Every entry point goes through startActivityForResult, so even plain start launches
            // for a result with request code 0; source 1 is the value onClick checks to route back
            // to HomeActivity.
            val intent = Intent(activity, LivePlayActivity::class.java)
            intent.putExtra(IntentKeys.KEY_LIVE_ID,liveId)
            intent.putExtra("source", source)
            activity.startActivityForResult(intent,requestCode)
        }

        // The other names callers use for start2.
        fun start(activity: Activity, liveId: Long, source: Int = 0) = start2(activity, liveId, source)
        /**
         * Fixes source to 0, so the watch-other-live button takes the setResult(RESULT_OK) path
         * rather than opening HomeActivity.
         */
        fun startForResult(activity: Activity, liveId: Long, requestCode: Int) = start2(activity, liveId, 0, requestCode)
    }

    private var liveId = 0L
    private var accountInfo: AccountInfo? = null
    private var liveInfo: LiveInfo? = null
    /**
     * Set by applyRoom on END and by showLiveEnded; once true, the reload message does nothing and
     * a later disconnect or end event shows the ended screen instead of the offline notice.
     */
    private var ended = false
    /**
     * startTime and endTime come from the server clock in onCreate and onDestroy; their difference
     * is the stay length put into the report attributes.
     */
    private var startTime = 0L
    private var endTime = 0L
    private var source: Int = 0
    private var pagerAdapter: LivePagerAdapter2? = null

    /**
     * These ids are the what values the handler switches on: reloadWhat retries playback and
     * hideMessageWhat hides the message text.
     */
    private val reloadWhat = BaseActivity.generateMessageId()
    private val hideMessageWhat = BaseActivity.generateMessageId()
    /**
     * Both managers come from instance() and are shared objects; onDestroy quits the chat group
     * and releases the player.
     */
    private var playerManager: LivePlayer = LivePlayer.instance()
    private var chatManager: LiveChatManager = LiveChatManager.instance()
    private var chatGroupId = ""

    @SuppressLint("HandlerLeak")
    private var handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            // A reload reuses the pull url from the liveInfo fetched in onCreate and does not
            // request it again; a null liveInfo or a set ended flag skips it.
            when (msg?.what) {
                reloadWhat -> {
                    if (ended.not())
                        liveInfo?.let {
                            startPlayback(it.pullUrl)
                        }
                }
                hideMessageWhat -> findViewById<TextView>(R.id.live_tv_message).visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_play)

        source = intent.getIntExtra("source", 0)
        liveId = intent.getLongExtra(IntentKeys.KEY_LIVE_ID,0)
        // Leaves any chat group still joined, so that only this room's group is joined later by
        // applyRoom or by the start event.
        if (chatManager.isInGroup()) {
            chatManager.quitGroup()
        }
        initPlayer()
        bindClickListeners()//注册点击监听
        initCommon()
        requestLiveInfo()
        startTime = NetworkContext.ServerTimeHolder.currentTime()
    }

    override fun onDestroy() {
        chatManager.quitGroup()
        endTime = NetworkContext.ServerTimeHolder.currentTime()
        reportResidenceTime()
        // Clears pending handler messages before the player is released below, so a reload posted
        // by the listener cannot run after this point.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
        findViewById<TXCloudVideoView>(R.id.live_video_view).keepScreenOn = false
        playerManager.release()
        LiveIMManager.instance().release()
    }


    override fun onClick(v: View?) {
        // Compares view instances, so the branches match the same views registered in
        // bindClickListeners.
        when (v) {
            findViewById<Button>(R.id.live_btn_watch_other_live) -> {
                if (source == 1) {//从首页进入，则点击返回直播时，弹出首页Activity
                    HomeActivity.start(this,IntentKeys.TAB_LIVE)
                    finish()
                } else {//从其他地方进入，则点击返回直播时，弹出直播
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            findViewById<ImageView>(R.id.live_iv_close) -> {
                finish()
            }
        }
    }

    override fun onOrientationChanged(orientation: Int) {
        super.onOrientationChanged(orientation)
        // pagerAdapter is only created for a room that is LIVE when loaded, so for other rooms
        // this forwarding does nothing.
        pagerAdapter?.currentFragment()?.changeOrientation(orientation)
    }

    override fun onOrientationReset() {
        super.onOrientationReset()
        pagerAdapter?.currentFragment()?.resetOrientation()
    }

    private fun requestLiveInfo() {
        // Only a successful response with a non-null detail reaches applyRoom; every other outcome
        // is left to ApiCallback.
        LiveApi.instance().getLiveDetail(Pair("liveId", liveId))
                .enqueue(object : ApiCallback<LiveResp>(this) {
                    override fun onSuccess(call: Call<LiveResp>, response: Response<LiveResp>?) {
                        response?.body()?.detail?.let {
                            applyRoom(it)
                        }
                    }
                })
    }

    private fun bindClickListeners() {
        findViewById<Button>(R.id.live_btn_watch_other_live).setOnClickListener(this)
        findViewById<ImageView>(R.id.live_iv_close).setOnClickListener(this)
    }

    override fun onRestart() {
        super.onRestart()
        (LiveProdManager.instance()).setActive(true)
        // When the activity comes back from stopped, the video view is reattached and the player
        // resumed.
        findViewById<TXCloudVideoView>(R.id.live_video_view).run {
            playerManager.setPlayerView(this)
            playerManager.resume()
        }
    }

    private fun initPlayer() {
        playerManager.initialize(this)
        findViewById<TXCloudVideoView>(R.id.live_video_view).run {
            playerManager.setPlayerView(this)
        }
        playerManager.setPlayListener(object : ITXLivePlayListener {
            override fun onPlayEvent(event: Int, param: Bundle?) {
                // The event codes are those labelled by the inline comments; any other code is
                // ignored.
                when (event) {
                    2004 -> {//开始播放
                        findViewById<TextView>(R.id.live_tv_message).visibility = View.GONE
                        findViewById<ImageView>(R.id.live_iv_bg).visibility = View.GONE
                        // A room that was RESERVE when loaded is switched locally to LIVE on its
                        // first start event and joins its chat group here, because applyRoom joins
                        // only for rooms that were already LIVE.
                        if (LiveStatus.RESERVE.status == liveInfo?.liveStatus) {
                            liveInfo?.liveStatus = LiveStatus.LIVE.status
                            chatGroupId = liveInfo?.chatGroupId ?: ""
                            chatManager.joinGroup(chatGroupId,liveId)
                        }
                    }
                    -2301,//网络断开
                    2006 -> {//播放结束
                        playerManager.stopPlay(false)
                        // After END has been seen this shows the ended screen; otherwise the stop
                        // counts as a drop: the offline notice appears and a reload is posted
                        // after 3000 ms, and this repeats on each new disconnect while ended stays
                        // false.
                        if (ended) {
                            showLiveEnded()
                        }else{
                            showAnchorOffline()
                            handler.sendEmptyMessageDelayed(reloadWhat, 3000)
                        }
                    }
                    2101 -> ToastHelper.show(this@LivePlayActivity, "当前视频帧解码失败")
                    2102 -> ToastHelper.show(this@LivePlayActivity, "当前音频帧解码失败")
                    2104 -> showNetworkSlow()//网络卡顿
                }
            }

            override fun onNetStatus(status: Bundle?) {

            }
        })
    }


    /**
     * Stores the member and live info, then branches on status: RESERVE shows the ready view, LIVE
     * starts playback, builds the pager and joins chat, and END marks the room ended; any other
     * status only hides the background.
     */
    private fun applyRoom(room: LiveResp.LiveRoom) {
        accountInfo = room.member
        room.live?.let { live ->
            liveInfo = live
            chatGroupId = live.chatGroupId
            findViewById<ImageView>(R.id.live_iv_bg).visibility = View.GONE
            when (LiveStatus.newInstance(live.liveStatus)) {
                LiveStatus.RESERVE -> {
                    findViewById<LiveReadyView>(R.id.live_rl_ready).visibility = View.VISIBLE
                    findViewById<LiveReadyView>(R.id.live_rl_ready).showInfo(room)
                }
                LiveStatus.LIVE -> {
                    startPlayback(live.pullUrl)
                    //获取ui类型
                    val uiType = if (live.userType == LiveUserType.MANAGER.type) {
                        LiveUIType.MANAGER_WATCHING
                    } else if (live.userType == LiveUserType.PUSHER.type) {
                        LiveUIType.ANCHOR_WATCHING
                    } else {
                        LiveUIType.USER_WATCHING
                    }

                    pagerAdapter = LivePagerAdapter2(supportFragmentManager,uiType, liveId)
                    findViewById<ViewPager>(R.id.live_view_pager).apply {
                        adapter = pagerAdapter
                    }
                    chatManager.joinGroup(chatGroupId,liveId)
                }
                LiveStatus.END -> {
                    ended = true
                    showLiveEnded()
                }
                else -> {
                }
            }
        }
    }

    private fun startPlayback(url: String?) {
        // A null or empty url starts nothing and leaves keepScreenOn as it was.
        if (!url.isNullOrEmpty()) {
            findViewById<TXCloudVideoView>(R.id.live_video_view).keepScreenOn = true
            playerManager.startPlay(url)
        }
    }

    private fun loadBlurBackground(url: String?) {
        // Each call starts a new thread; showLiveEnded passes a nullable avatar, so this check
        // also covers a missing account.
        if (url.isNullOrEmpty()) return
        BlurBackgroundThread(this, url).start()
    }

    /**
     * Loads the image at the small size off the UI thread and passes 25.0f to BlurUtil.blur; only
     * a non-null bitmap is handed to the UI thread, so a failed load shows nothing.
     */
    class BlurBackgroundThread(private val activity: LivePlayActivity, private val imageUrl: String) : Thread() {
        override fun run() {
            super.run()
            val bitmap = GlideLoader.loadBitmap(activity,
                    ImageUrlBuilder.resize(imageUrl, ImageUrlBuilder.smallSize())
            )
            if (bitmap != null) {
                val bitmap2 = BlurUtil.blur(activity,
                        bitmap,
                        25.0f
                )
                activity.runOnUiThread(BlurBitmapRunnable(bitmap2, this))
            }
        }

        class BlurBitmapRunnable(private val bitmap: Bitmap, private val thread: BlurBackgroundThread) : Runnable {
            override fun run() {
                // Runs on the UI thread and reveals the background image that applyRoom and the
                // start event hide.
                thread.activity.findViewById<ImageView>(R.id.live_iv_bg).setImageBitmap(bitmap)
                thread.activity.findViewById<ImageView>(R.id.live_iv_bg).visibility = View.VISIBLE
            }


        }
    }


    private fun showAnchorOffline() {
        findViewById<TextView>(R.id.live_tv_message).visibility = View.VISIBLE
        findViewById<TextView>(R.id.live_tv_message).text = "主播突然掉线啦~请大家等一等哟~"
        // The blurred background only appears once applyRoom has stored accountInfo.
        accountInfo?.let {
            loadBlurBackground(it.avatar)
        }
    }

    private fun showNetworkSlow() {
        findViewById<TextView>(R.id.live_tv_message).visibility = View.VISIBLE
        findViewById<TextView>(R.id.live_tv_message).text = "您的网络有点慢，建议您\n稍等片刻或退出直播间后重新进入~"
        accountInfo?.let {
            loadBlurBackground(it.avatar)
        }
    }

    @SuppressLint("SetTextI18n")
    fun showLiveEnded() {
        // Stops the player only if it is still playing, then shows the ended message and the
        // watch-other button, hides the pager and sets ended so that the handler no longer
        // reloads.
        if (playerManager.isPlaying() == true) {
            //停止播放
            playerManager.stopPlay(true)
        }
       loadBlurBackground(accountInfo?.avatar)
        findViewById<TextView>(R.id.live_tv_message).text = "直播结束啦~\n稍后可在直播列表观看回放~爱你们哟~"
        findViewById<Button>(R.id.live_btn_watch_other_live).visibility = View.VISIBLE
        findViewById<TextView>(R.id.live_tv_message).visibility = View.VISIBLE
        findViewById<ViewPager>(R.id.live_view_pager).visibility = View.GONE
        ended = true
    }

    private fun reportResidenceTime() {
       val attributes = mutableMapOf<String, Any>()
        //客户端虚拟定义值为fish
        attributes["source"] = "fish"
        //设备类型
        attributes["extend"] = "android"
        attributes["actionType"] = "residenceTime"
        attributes["activityType"] = "live"
        attributes["activityId"] = liveId
        // For example, startTime 1000 and endTime 61000 give 60000, in the units of
        // ServerTimeHolder.currentTime.
        val residenceTime = endTime - startTime
        attributes["content"] = residenceTime
    }

}
