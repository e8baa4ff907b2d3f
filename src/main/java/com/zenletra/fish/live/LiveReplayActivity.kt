/*
 * Plays back a finished live session by id and shows its last chat comments next to the video.
 * onCreate reads the id from the intent, sets up the close button, a pager adapter for the replay
 * UI and the player view, then sends two independent requests. The room-detail reply supplies the
 * playback URL and starts playback, while the last-comments reply is turned into chat messages.
 * Both replies refresh the chat from the shared messages list, so whichever arrives second shows
 * everything collected so far. Across onStop and onRestart the playback position is saved and
 * re-applied after the video source is set again.
 */
package com.zenletra.fish.live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.zenletra.fish.R
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.LiveApi
import com.zenletra.fish.LivePagerAdapter2
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.LastCommentList
import com.zenletra.fish.http.entity.bean.LiveInfo
import com.zenletra.fish.http.entity.bean.LiveMsgNor
import com.zenletra.fish.http.entity.resp.LiveResp
import com.zenletra.fish.live.widget.LiveUIType
import com.zenletra.fish.player.PlayerListeners
import com.zenletra.fish.player.VideoInfo
import com.zenletra.fish.player.VideoPlayer
import com.zenletra.fish.player.WGExoController
import com.zenletra.fish.push.IntentKeys
import com.zenletra.network.NetworkContext

import kotlinx.android.synthetic.main.activity_live_replay.*

import retrofit2.Call
import retrofit2.Response

class LiveReplayActivity : BaseActivity(), View.OnClickListener,
        PlayerListeners.OrientationListener,
        PlayerListeners.PlayerControlListener {


    companion object {
        fun launch(activity: Activity, id: Long) {
            val intent = Intent(activity,
                    LiveReplayActivity::class.java)
            // The id is read back in onCreate under the same key.
            intent.putExtra(IntentKeys.RouterKeys.liveReplayKey(),
                    id)
            activity.startActivity(intent)
        }

        /**
         * Same as launch, under another name.
         */
        fun start(activity: Activity, id: Long) = launch(activity, id)
    }

    private var liveInfo: LiveInfo? = null
    private var handler: Handler = Handler()
    /**
     * Captured in onStop and consumed once in onRestart, then reset to 0 so a later restart does
     * not seek again.
     */
    private var playbackPosition: Long = 0
    /**
     * Filled only by the last-comments reply and never cleared; both callbacks pass this same list
     * to the chat view.
     */
    private var messages: java.util.ArrayList<Any> = ArrayList()
    private var replayAdapter: LivePagerAdapter2? = null
    private var liveId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_replay)
        // A missing extra yields 0, which is still sent as the liveId in both requests.
        liveId = intent.getLongExtra(IntentKeys.RouterKeys.liveReplayKey(), 0)

        initViews()
        initPlayer()
        loadRoomDetail()
    }

    override fun onRestart() {
        super.onRestart()

        // liveInfo is set only once room detail has arrived; before that there is no URL to
        // restore.
        if (liveInfo != null) {
            live_video_view.setVideoInfo(VideoInfo(liveInfo!!.playbackUrl))
            // The source is set again before seeking; a saved position of 0 plays from the start.
            if (playbackPosition > 0) {
                live_video_view.seekTo(playbackPosition)
                playbackPosition = 0
            }
        }
    }

    override fun onStop() {
        super.onStop()
        playbackPosition = live_video_view.currentPosition
    }


    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onClick(v: View?) {
        when (v) {
            live_iv_close -> finish()
        }
    }

    private fun initViews() {
        live_iv_close.setOnClickListener(this)
        // The adapter owns the chat view that both network callbacks refresh; it receives the
        // replay UI type and the id.
        replayAdapter = LivePagerAdapter2(supportFragmentManager, LiveUIType.USER_REPLAY, liveId)
        live_view_pager.adapter = replayAdapter
    }

    private fun loadRoomDetail() {
        LiveApi.instance.api().liveDetail(
                "liveId" to liveId
        ).enqueue(object : ApiCallback<LiveResp>(this@LiveReplayActivity) {
            override fun onSuccess(call: Call<LiveResp>, response: Response<LiveResp>?) {
                response?.body()?.detail?.apply {
                    applyRoom(this)
                }
            }
        })
        // Sent right after the detail request without waiting for it, so the two replies can
        // arrive in either order.
        loadComments()
    }

    private fun loadComments() {
        LiveApi.instance.api().lastComments(
                "liveId" to liveId
        ).enqueue(object : ApiCallback<LastCommentList>(this@LiveReplayActivity) {
            override fun onSuccess(call: Call<LastCommentList>, response: Response<LastCommentList>?) {
                val commentList = response?.body() ?: return
                commentList.lastCommentList?.forEach {

                    // Each message is stamped with the current server time, not a time taken from
                    // the comment.
                    messages.add(LiveMsgNor(it.operatorName, it.operatorAdverImg,
                            it.chatContent, NetworkContext.ServerTimeHolder.serverTime(), it.userType))
                }
                // chatView is read through a safe call, so if it does not exist yet this refresh
                // is skipped.
                replayAdapter?.chatView?.refreshData(messages)
            }
        })
    }

    private fun initPlayer() {
        live_video_view.findViewById<WGExoController>(R.id.player_controller).setEnableTap(true)
        live_video_view.findViewById<WGExoController>(R.id.player_controller).setEnableSwipe(true)
        live_video_view.findViewById<WGExoController>(R.id.player_controller).setOrientation(1)
        live_video_view.setActivity(this@LiveReplayActivity)
        VideoPlayer.create(live_video_view, this@LiveReplayActivity)
        // FILL resize mode stretches the video to the frame instead of keeping its aspect ratio.
        live_video_view.findViewById<AspectRatioFrameLayout>(R.id.player_fl_ratio).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
        live_video_view.setType(VideoPlayer.PlayerType.replayType())
    }

    private fun releasePlayer() {
        live_video_view.setKeepScreenOn(false)
        live_video_view.stopPlayer()
    }


    private fun applyRoom(room: LiveResp.LiveRoom) {
        room.member?.apply {
            // Shortened display name; the result is not used.
            nickName?.let {
                if (it.length >= 8) it.substring(0, 8) else it
            }
        }

        room.live?.let {
            // Kept so onRestart can rebuild the video source.
            liveInfo = it
            live_video_view?.setVideoInfo(VideoInfo(it.playbackUrl))

            live_video_view.startPlayer()
        }


        // Shows whatever comments have arrived so far, which may be none if the comments reply is
        // still pending.
        replayAdapter?.chatView?.refreshData(messages)
    }

    override fun onPlayerStateChanged(player: VideoPlayer, state: Int) {
    }

    override fun onPlayerProgressChanged(player: VideoPlayer, current: Int, duration: Int) {

    }

}
