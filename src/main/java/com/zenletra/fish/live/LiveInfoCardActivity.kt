/*
 * Lets the user pick an info-card template from a three-column grid, preview it, edit a title and
 * a content text, and submit the result. onCreate reads the launch extras, initViews wires the
 * views, and loadTemplates fills cardList before loadLivingInfo chooses the first card to show.
 * applyCard is the one place that updates the preview, the selection flags and selectedTemplateId,
 * whether the call comes from loading or from a grid tap routed through onClick. submit checks the
 * two fields, then either posts the card for the live session or hands it back to the caller,
 * depending on source.
 */
package com.zenletra.fish.live

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenletra.common.glide.GlideLoader
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.R
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.LiveApi
import com.zenletra.fish.InfoCardAdapter
import com.zenletra.fish.LiveIMManager
import com.zenletra.fish.CancelNoticeRequest
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.LivingInfoType
import com.zenletra.fish.http.entity.req.LiveReq.LiveInfoCardReq
import com.zenletra.fish.http.entity.resp.LiveInfoCard
import com.zenletra.fish.http.entity.resp.LiveInfoTemplate
import com.zenletra.fish.http.entity.resp.LivingInfo
import com.zenletra.fish.push.WGRouter
import com.zenletra.network.base.Empty

import retrofit2.Call
import retrofit2.Response

class LiveInfoCardActivity : BaseActivity(), View.OnClickListener {
    private var adapter: InfoCardAdapter? = null
    /**
     * Holds the fetched templates in server order; the adapter is given this same list, so the
     * isSelected flags set in applyCard show up once the adapter is notified.
     */
    private val cardList = ArrayList<LiveInfoCard>()
    /**
     * Chooses the submit branch: "fromLive" and "fromDetail" post to the server, "fromApply"
     * returns the card as an activity result, and any other value makes submit do nothing once
     * both fields pass the checks.
     */
    private var source = "fromLive"
    /**
     * Zero means no live session, so loadLivingInfo falls back to infoCardReq or to the first
     * template.
     */
    private var liveId = 0L
    private var needRefresh = false
    private var infoCardReq: LiveInfoCardReq? = null
    /**
     * Stays 0 until applyCard runs, and submit sends whatever value it holds at that moment.
     */
    private var selectedTemplateId = 0
    private val maxLines = 4
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_info_card)
        // startApply puts no live id, so that launch keeps the default 0 and takes the non-server
        // branches.
        liveId = intent.getLongExtra(WGRouter.KEY_LIVE_ID, 0)
        source = intent.getStringExtra(WGRouter.KEY_INFO_CARD_FROM)
        needRefresh = intent.getBooleanExtra(WGRouter.KEY_INFO_CARD_REFRESH, false)
        infoCardReq = intent.getParcelableExtra<LiveInfoCardReq>(WGRouter.KEY_INFO_CARD_REQ)
        initViews()
        loadTemplates()
    }

    private fun initViews() {
        setupNavigationBar(findViewById<LinearLayout>(R.id.navigation), findViewById<RelativeLayout>(R.id.navigation_rl))
        val mTitle = findViewById<TextView>(R.id.navigation_title)
        mTitle.text = "我的信息卡"
        findViewById<ImageView>(R.id.navigation_iv_trans).alpha = 0f
        findViewById<ImageView>(R.id.navigation_iv_left).setImageResource(R.drawable.ic_nav_back)
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.navigation_iv_line).visibility = View.VISIBLE
        findViewById<TextView>(R.id.navigation_tv_right).text = "提交"
        findViewById<TextView>(R.id.navigation_tv_right).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.live_rv_info_card).layoutManager = GridLayoutManager(this, 3)
        adapter = InfoCardAdapter().apply {
            // onClick tells grid items apart from the navigation buttons by a LiveInfoCard tag on
            // the clicked view.
            setOnClickListener(this@LiveInfoCardActivity)
        }
        findViewById<RecyclerView>(R.id.live_rv_info_card).adapter = adapter
        findViewById<EditText>(R.id.live_tv_card_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Drop the last typed character once the content grows past the line limit
                if (findViewById<EditText>(R.id.live_tv_card_content).lineCount > maxLines) {
                    val content = findViewById<EditText>(R.id.live_tv_card_content).text.toString()
                    findViewById<EditText>(R.id.live_tv_card_content).setText(
                            content.substring(0, content.length - 1))
                    // Moves the cursor to the end of the shortened text.
                    findViewById<EditText>(R.id.live_tv_card_content).setSelection(
                            findViewById<EditText>(R.id.live_tv_card_content).text.length)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 30, for example "12/30" after 12 characters; a
                // null s prints "null/30".
                findViewById<TextView>(R.id.live_tv_content_size).text = "${s?.length}/30"
            }
        })
    }

    private fun loadTemplates() {
        LiveApi.getService().getInfoCardTemplates().enqueue(object : ApiCallback<LiveInfoTemplate>(this) {
            override fun onSuccess(call: Call<LiveInfoTemplate>?, response: Response<LiveInfoTemplate>?) {
                // If the body or its list is null, no templates are added and loadLivingInfo is
                // never called; null entries are dropped.
                response?.body()?.list?.let { it1 ->
                    cardList.addAll(it1.filterNotNull())
                    adapter?.setData(cardList)
                    // Runs only after cardList is filled, because the request and fallback
                    // branches look templates up in it.
                    loadLivingInfo()
                }
            }
        })
    }

    /**
     * Chooses the card shown first: the server's saved card when a live id exists, otherwise the
     * template matching the passed request, otherwise the first template.
     */
    fun loadLivingInfo() {
        if (liveId != 0L) {
            CancelNoticeRequest(liveId).getLivingInfo(object : ApiCallback<LivingInfo>(this) {
                override fun onSuccess(call: Call<LivingInfo>?, response: Response<LivingInfo>?) {
                    response?.body()?.let {
                        // A saved card is shown with its title and content; with none, the first
                        // template is shown with the text fields left as they are.
                        if (it.livingInfo?.liveInfoCard != null) {
                            applyCard(it.livingInfo?.liveInfoCard, true)
                        } else {
                            applyCard(cardList.firstOrNull(), false)
                        }
                    }
                }
            }, LivingInfoType.TYPE_INFO_CARD)
        } else if (infoCardReq != null) {
            // Builds the card from the matching template's background and text colour plus the
            // request's text; if no templateId matches, nothing is applied.
            for (card in cardList) {
                if (card.templateId == infoCardReq?.templateId) {
                    val applied = LiveInfoCard(card.backgroundUrl, card.textColor, infoCardReq?.infoContent,
                            infoCardReq?.infoTitle, card.templateId)
                    applyCard(applied, true)
                }
            }
        } else if (cardList.size > 0) applyCard(cardList[0], false)
    }

    override fun onClick(v: View?) {
        // The tag check comes first, so a tagged grid item is handled as a template pick.
        if (v?.getTag() is LiveInfoCard) {
            applyCard(v.tag as LiveInfoCard, false)
        } else if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.navigation_tv_right) {
            hideKeyboard(findViewById(R.id.navigation_tv_right))
            submit()
        }
    }

    /**
     * Updates the preview for card, does nothing when card is null, and marks that template as
     * selected across cardList.
     */
    private fun applyCard(card: LiveInfoCard?, initTitleDetail: Boolean) {
        card?.apply {
            try {
                // Color.parseColor throws on a malformed colour string; the exception is swallowed
                // and the previous text colour stays.
                findViewById<EditText>(R.id.live_tv_card_content).setTextColor(Color.parseColor(card.textColor))
            } catch (ignore: Exception) {
            }
            GlideLoader.loadImage(this@LiveInfoCardActivity, card.backgroundUrl, findViewById(R.id.live_iv_card_bg))
            // False when switching templates, so text the user already typed is kept.
            if (initTitleDetail) {
                findViewById<EditText>(R.id.live_tv_card_title).setText(card.infoTitle)
                findViewById<EditText>(R.id.live_tv_card_content).setText(card.infoContent)
            }
            selectedTemplateId = card.templateId
            // Selection is matched by templateId, so two templates with the same id would both be
            // marked.
            cardList.forEach { it.isSelected = selectedTemplateId == it.templateId }
            adapter?.apply {
                notifyDataSetChanged()
            }
            return
        }
    }

    private fun submit() {
        val title = findViewById<EditText>(R.id.live_tv_card_title).text.toString()
        val content = findViewById<EditText>(R.id.live_tv_card_content).text.toString()
        // The title is checked before the content, so only one prompt shows at a time.
        if (title.isBlank()) {
            ToastHelper.show(this, "请输入标题")
        } else if (content.isBlank()) {
            ToastHelper.show(this, "请输入详情")
        } else if (source == "fromLive" || source == "fromDetail") {
            CancelNoticeRequest(liveId).submitInfoCard(selectedTemplateId, title, content, object : ApiCallback<Empty>(this) {
                override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                    // The detail caller gets the chosen template id back; the live caller gets a
                    // toast and, when requested, an IM refresh of the info card.
                    if(source == "fromDetail"){
                        val intent = Intent()
                        intent.putExtra(WGRouter.KEY_INFO_CARD_TEMPLATE_ID, selectedTemplateId)
                        setResult(Activity.RESULT_OK, intent)
                    }else {
                        if (needRefresh) {
                            LiveIMManager.getInstance().refreshInfoCard()
                        }
                        ToastHelper.show(this@LiveInfoCardActivity, "信息卡提交成功")
                    }
                    finish()
                }
            })
        } else if (source == "fromApply") {
            val intent = Intent()
            // No network call here; the caller can pass this request back to startApply to reopen
            // the screen with the same template and text.
            val infoCard = LiveInfoCardReq(selectedTemplateId, title, content)
            intent.putExtra(WGRouter.KEY_INFO_CARD_RESULT, infoCard)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    companion object {
        /**
         * Opens for a result with no live id, so the screen is filled from infoCard, or from the
         * first template when infoCard is null.
         */
        fun startApply(activity: Activity, infoCard: LiveInfoCardReq?, requestCode: Int) {
            val intent = Intent(activity, LiveInfoCardActivity::class.java)
            intent.putExtra(WGRouter.KEY_INFO_CARD_FROM, "fromApply")
            intent.putExtra(WGRouter.KEY_INFO_CARD_REQ, infoCard)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Opens for a result; the saved card for liveId is loaded, and on success the template id
         * is returned.
         */
        fun startDetail(activity: Activity, liveId: Long, requestCode: Int) {
            val intent = Intent(activity, LiveInfoCardActivity::class.java)
            intent.putExtra(WGRouter.KEY_INFO_CARD_FROM, "fromDetail")
            intent.putExtra(WGRouter.KEY_LIVE_ID, liveId)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Opens without a result; needRefresh decides whether the IM info card is refreshed after
         * a successful submit.
         */
        fun startLive(activity: Activity, liveId: Long, needRefresh: Boolean) {
            val intent = Intent(activity, LiveInfoCardActivity::class.java)
            intent.putExtra(WGRouter.KEY_INFO_CARD_REFRESH, needRefresh)
            intent.putExtra(WGRouter.KEY_LIVE_ID, liveId)
            intent.putExtra(WGRouter.KEY_INFO_CARD_FROM, "fromLive")
            activity.startActivity(intent)
        }

        // The other names callers use for startApply, startDetail and startLive.
        fun start(activity: Activity, infoCard: LiveInfoCardReq?, requestCode: Int) = startApply(activity, infoCard, requestCode)
        /**
         * This overload and the next differ only in the third parameter, Int versus Boolean, which
         * decides between a detail launch and a live launch.
         */
        fun start(activity: Activity, liveId: Long, requestCode: Int) = startDetail(activity, liveId, requestCode)
        fun start(activity: Activity, liveId: Long, needRefresh: Boolean) = startLive(activity, liveId, needRefresh)
    }
}
