/*
 * Shows the broadcaster one reserved live and lets them manage it before going on air. onCreate
 * reads the live id from the intent, loads the product pool, wires the click targets and starts
 * two requests: the live detail, which fills the views and sets liveInfo, and the info card, which
 * fills the card labels. The share and start actions read liveInfo, so they do nothing until the
 * detail response has arrived. The product list and info card screens report back through
 * onActivityResult using this page's request codes.
 */
package com.zenletra.fish.live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenletra.common.glide.GlideLoader2
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.CancelNoticeRequest
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.LiveApi
import com.zenletra.fish.R
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.LiveInfo
import com.zenletra.fish.http.entity.bean.LivingInfoType
import com.zenletra.fish.http.entity.resp.LiveDetailResp
import com.zenletra.fish.http.entity.resp.LivingInfo
import com.zenletra.fish.mine.UserManager
import com.zenletra.fish.prod.ProdPool
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.share.ShareActivity
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.fish.util.TextStyler
import com.zenletra.fish.util.TimeFormatter
import com.zenletra.network.NetworkContext
import retrofit2.Call
import retrofit2.Response

/**
 * LiveDetailActivity — reservation detail for the broadcaster.
 *
 * Shows cover, title, date and product count of a reserved live, and offers
 * the product list, info card, share and start actions.
 */
class LiveDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays 0 when the intent carries no live id extra; every request and child screen is keyed by
     * this value.
     */
    private var liveId: Long = 0
    /**
     * Null until the first detail response is bound; startLive and the share branch return early
     * while it is null.
     */
    private var liveInfo: LiveInfo? = null
    /**
     * Both request codes come from nextId, so they differ and onActivityResult can tell the
     * product and card results apart.
     */
    private val prodRequestCode = BaseActivity.MessageIds.nextId()
    private val cardRequestCode = BaseActivity.MessageIds.nextId()
    private var prodManager = ProdPool.instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_detail)

        liveId = intent.getLongExtra(IntentKeys.RouterKeys.liveIdKey(), 0)
        prodManager.load()
        initViews()
        loadLiveData()
    }

    /**
     * Only RESULT_OK results are handled; a product list result reruns both requests, so the
     * product count and card labels are refreshed together.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                prodRequestCode -> loadLiveData()
                cardRequestCode -> if (resultCode == Activity.RESULT_OK) {
                    handleCardResult(data)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Base handling runs first; the grant results are then passed on to LiveStarter with this
        // activity.
        LiveStarter.onPermissionsResult(this, requestCode, grantResults)
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.navigation_iv_left -> finish()
            v?.id == R.id.live_ly_prod -> LiveProdListActivity.start(this, liveId, prodRequestCode)
            // Sharing needs the loaded detail and the current user's avatar and nickname, with the
            // start time formatted for display.
            v?.id == R.id.live_tv_share -> liveInfo?.let {
                ShareActivity.ShareLauncher.share(
                    this,
                    it.name.toString(),
                    liveId,
                    it.adverImgUrl,
                    UserManager.UserSession.current().avatar,
                    UserManager.UserSession.current().nickName,
                    it.liveStatus,
                    TimeFormatter.formatTime(it.startTime)
                )
            }
            v?.id == R.id.live_tv_start -> startLive()
            v?.id == R.id.live_ly_info_card -> LiveInfoCardActivity.start(this, liveId, cardRequestCode)
        }
    }

    private fun startLive() {
        val info = liveInfo ?: return

        // Only reservations are checked; any other live starts at once.
        if (info.isReservation == 1) {
            // The cutoff is 30 minutes (1,800,000 ms) before the scheduled start. For a start at
            // 10:00 the cutoff is 9:30, so at 9:00 the warning dialog appears and at 9:45 the live
            // starts directly.
            val targetTimeMs = info.startTime - (30 * 60) * 1000L
            // Compares against the server-provided time rather than the device clock.
            if (targetTimeMs > NetworkContext.ServerTimeHolder.currentTime()) {
                // 提前开播可能会影响用户观看 — warn modal for too-early entry
                val dialog = WGDialog(this)
                dialog.setGravity(Gravity.CENTER)
                dialog.setMessage("提前开播可能会影响\n用户观看，是否要立即开播？")
                dialog.setNegativeText("取消")
                dialog.setPositiveText("确定")
                dialog.setPositiveColor(resources.getColor(R.color.wg_color_red))
                // Only the right-hand (confirm) item is given a listener; it starts the live
                // without checking the confirm flag.
                dialog.setItemClickListener(WGDialog.Item.RIGHT,
                    object : DialogListener.ActionSheetListener {
                        override fun onItemClick(which: Int, confirm: Boolean) {
                            LiveStarter.start(this@LiveDetailActivity)
                        }
                    })
                dialog.show()
            } else {
                LiveStarter.start(this)
            }
        } else {
            LiveStarter.start(this)
        }
    }

    private fun initViews() {
        setImmersiveStatusBar(true)
        initNavigation(findViewById<LinearLayout>(R.id.navigation), findViewById<RelativeLayout>(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).setText("我的预约")
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.live_ly_prod).setOnClickListener(this)
        findViewById<TextView>(R.id.live_tv_share).setOnClickListener(this)
        findViewById<TextView>(R.id.live_tv_start).setOnClickListener(this)
        findViewById<TextView>(R.id.navigation_title).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.live_ly_info_card).setOnClickListener(this)
    }

    private fun loadLiveData() {
        // A response without a body or without detail returns early, leaving the views and
        // liveInfo unchanged.
        LiveApi.service().liveDetail(Pair("liveId", liveId)).enqueue(object : ApiCallback<LiveDetailResp>(this) {
            override fun onResponse(call: Call<LiveDetailResp>, response: Response<LiveDetailResp>?) {
                val info = response?.body()?.detail ?: return
                bindLiveInfo(info)
            }
        })

        // Fetches the info-card section of the living info; when there is no card the labels keep
        // their layout defaults.
        CancelNoticeRequest(liveId).request(object : ApiCallback<LivingInfo>(this) {
            override fun onResponse(call: Call<LivingInfo>, response: Response<LivingInfo>?) {
                val card = response?.body()?.livingInfo?.liveInfoCard ?: return
                val statusV = findViewById<TextView>(R.id.live_tv_add_card_status)
                statusV.text = "（已选）"
                val textV = findViewById<TextView>(R.id.live_tv_add_card)
                // The label shows the card's template id, the same format handleCardResult uses
                // for a newly chosen card.
                textV.text = "样式${card.templateId}"
                textV.setTextColor(ColorResolver.resolve(resources, R.color.wg_color_red))
            }
        }, LivingInfoType.TYPE_INFO_CARD)
    }

    private fun bindLiveInfo(info: LiveInfo) {
        // Stored before the views are filled, so share and start work as soon as this runs.
        liveInfo = info
        findViewById<TextView>(R.id.live_tv_title).setText(info.name)
        // The product count is highlighted in red between the fixed prefix and suffix text.
        findViewById<TextView>(R.id.live_tv_prod).setText(TextStyler.highlight(
            "已添加", info.itemCount, "件商品",
            ColorResolver.resolve(this, R.color.wg_live_red)
        ))
        GlideLoader2.loadImage(
            findViewById<ImageView>(R.id.live_iv_cover), this,
            ImageUrlBuilder.build(info.adverImgUrl, ImageUrlBuilder.defaultSize())
        )
        findViewById<TextView>(R.id.live_tv_date).setText(TimeFormatter.format(info.startTime, "yyyy-MM-dd HH:mm"))
    }

    private fun handleCardResult(data: Intent?) {
        // The template id defaults to 0 when the result intent lacks that extra.
        val styleId = data?.getIntExtra(IntentKeys.RouterKeys.templateIdKey(), 0)
        findViewById<TextView>(R.id.live_tv_add_card_status).setText("（已选）")
        val cardV = findViewById<TextView>(R.id.live_tv_add_card)
        cardV.setText("样式${styleId}")
        cardV.setTextColor(ColorResolver.resolve(resources, R.color.wg_color_red))
    }

    // Opens the push screen for this live and closes this page.
    fun openLivePush() {
        LivePushActivity.start(this, liveId)
        // Finishing removes this page, so leaving the push screen does not come back to the
        // reservation detail.
        finish()
    }

    /**
     * Opens the page with startActivity and no request code, so this page returns no result to the
     * caller.
     */
    companion object Launcher {
        fun start(activity: Activity, liveId: Long) {
            val intent = Intent(activity, LiveDetailActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.liveIdKey(), liveId)
            activity.startActivity(intent)
        }
    }
}
