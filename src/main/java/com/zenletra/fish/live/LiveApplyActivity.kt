/*
 * Collects what is needed to create a live broadcast: a title, a square cover image, an optional
 * reservation time, products and an optional info card. It then posts them through
 * LiveApi.createLive. The create button first runs SellerApi.verify; only an account with identity
 * info whose input passes validateInput goes on to
 * LiveApplyPermissions.submitLiveWithPermissionCheck. The cover flows from the Matisse picker to a
 * UCrop square crop and then to UploadApi, whose CoverUploadCallback stores the returned path in
 * coverUrl. Selected products live in the shared ProdPool, which is cleared when the screen is
 * created and when it is destroyed, so a selection never carries over between visits.
 */
package com.zenletra.fish.live

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.TimePickerView
import com.zenletra.common.glide.load
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.CacheFiles
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.LiveApi
import com.zenletra.fish.R
import com.zenletra.fish.ScreenUtilsHelper
import com.zenletra.fish.SellerApi
import com.zenletra.fish.UploadApi
import com.zenletra.fish.app.AppHolder
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.ShopPool
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import com.zenletra.fish.http.entity.req.LiveReq
import com.zenletra.fish.http.entity.resp.LiveApplyResp
import com.zenletra.fish.http.entity.resp.SellerResp
import com.zenletra.fish.prod.ProdPool
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.util.FileUtils
import com.zenletra.fish.util.ImageEngineImpl
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.fish.util.TextStyler
import com.zenletra.fish.util.TimeFormatter
import com.zenletra.fish.verify.WGIdCardOcrActivity
import com.zenletra.network.ServerTimeHolder
import com.zenletra.network.base.Empty
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import retrofit2.Call
import retrofit2.Response
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * 创建直播
 */
class LiveApplyActivity : BaseActivity(), View.OnClickListener {

    /**
     * Built lazily on the first showDatePicker call and reused afterwards, so its selectable range
     * is fixed at that first opening.
     */
    private var datePicker: TimePickerView? = null
    /**
     * Flipped by toggleReservation; decides whether reservationTime is validated and sent, and
     * which screen opens after a successful create.
     */
    private var reservationEnabled = false
    /**
     * Epoch milliseconds accepted by the date picker, 0 while nothing is chosen; it is kept when
     * reservation is switched off, so switching back on shows the earlier choice.
     */
    private var reservationTime: Long = 0
    /**
     * Set while createLive is in flight and reset in onUploadFinish, so repeated taps send only
     * one request.
     */
    private var submitting = false
    /**
     * Once a live is created, submitLive returns immediately, even before finish takes effect.
     */
    private var liveCreated = false
    private var grayColor = 0
    private var blackColor = 0
    private var redColor = 0
    /**
     * Filled from the LiveInfoCardActivity result; while null, submitLive leaves liveInfoCard out
     * of the request.
     */
    private var infoCardReq: LiveReq.LiveInfoCardReq? = null

    /**
     * Request codes come from BaseActivity.nextId; onActivityResult matches results against these
     * field values.
     */
    private val requestProduct = BaseActivity.nextId()
    /**
     * The picker and crop codes are var because onCreate restores them from saved state, so a
     * result delivered to a recreated activity still matches.
     */
    private var requestPickImage = BaseActivity.nextId()
    private var requestCrop = BaseActivity.nextId()
    private val requestInfoCard = BaseActivity.nextId()
    /**
     * Copied from the title field by validateInput just before submission.
     */
    private var title: String = ""
    /**
     * Server path returned by the cover upload; it stays empty until an upload succeeds, and
     * validateInput rejects an empty value.
     */
    private var coverUrl: String = ""
    /**
     * submitLive reads ProdPool.instance directly, which is this same object.
     */
    private val productManager = ProdPool.instance
    /**
     * Passed to LiveProdListActivity as the sources to pick products from.
     */
    private val shopPools = arrayListOf<ShopPool>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The codes are restored before any result can be dispatched, replacing the freshly
        // generated ones.
        if (savedInstanceState != null) {
            requestPickImage = savedInstanceState.getInt("requestPickImage", requestPickImage)
            requestCrop = savedInstanceState.getInt("requestCrop", requestCrop)
        }
        setContentView(R.layout.activity_live_apply)
        // Clears products left over from an earlier visit before the summary can be shown.
        productManager.clear()
        initViews()
        initShopPools()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("requestPickImage", requestPickImage)
        outState.putInt("requestCrop", requestCrop)
    }

    /**
     * Shows loading, and onUploadFinish hides it whether the call succeeds or fails. A response
     * without a verify body does nothing. Without identity info, a dialog offers the ID card OCR
     * screen, and the user must tap create again afterwards.
     */
    private fun checkIdentityThenOpen() {
        showLoading()
        SellerApi.instance.verify(Empty)
                .enqueue(object : ApiCallback<SellerResp.Verify>(this) {
                    override fun onUploadSuccess(call: Call<SellerResp.Verify?>?, response: Response<SellerResp.Verify?>?) {
                        response?.body()?.verify?.let {
                            if (it.hasIdentityInfo) {
                                if (validateInput())
                                    LiveApplyPermissions.submitLiveWithPermissionCheck(this@LiveApplyActivity)
                            } else {
                                WGDialog(this@LiveApplyActivity).apply {
                                    setMessage("您尚未进行实名认证")
                                    setLeftText("取消")
                                    setRightText("去认证")
                                    setItemListener(WGDialog.Item.RIGHT, object : DialogListener.OnItemClickListener {
                                        override fun onItemClick(position: Int, checked: Boolean) {
                                            WGIdCardOcrActivity.start(this@LiveApplyActivity)
                                        }
                                    })
                                }.show()
                            }
                        }
                    }

                    override fun onUploadFinish() {
                        super.onUploadFinish()
                        hideLoading()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        ProdPool.instance.clear()
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick, crop or card selection leaves the
     * current state untouched. The inner resultCode checks repeat the outer one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                requestProduct -> refreshProductSummary()
                requestPickImage ->
                    if (resultCode == RESULT_OK)
                        cropPickedImage(data, requestCrop)
                requestCrop -> if (resultCode == Activity.RESULT_OK) uploadCroppedImage(data)
                requestInfoCard ->
                    if (resultCode == RESULT_OK)
                        applyInfoCard(data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Forwards grant results so LiveApplyPermissions can run or abandon the pending picker or
     * submit action.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LiveApplyPermissions.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Clicks are dispatched by view id; the back arrow finishes without saving anything.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            finish()
        } else if (v?.id == R.id.live_tv_date) {
            showDatePicker(v)
        } else if (v?.id == R.id.live_iv_cover || v?.id == R.id.live_tv_upload) {
            LiveApplyPermissions.openImagePickerWithPermissionCheck(this)
        } else if (v?.id == R.id.live_ly_prod) {
            LiveProdListActivity.start(this, shopPools, requestProduct)
        } else if (v?.id == R.id.live_tv_reservation) { //预约直播
            toggleReservation()
        } else if (v?.id == R.id.live_tv_btn) { //认证
            checkIdentityThenOpen()
        } else if (v?.id == R.id.live_ly_info_card) {
            LiveInfoCardActivity.start(this, infoCardReq, requestInfoCard)
        }

    }

    private fun initViews() {
        redColor = ColorResolver.resolve(this, R.color.wg_color_text_red)
        grayColor = ColorResolver.resolve(this, R.color.wg_color_text_light)
        blackColor = ColorResolver.resolve(this, R.color.wg_color_text_black)
        setupNavigation(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "创建直播"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.live_iv_cover).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.live_ly_prod).setOnClickListener(this)
        findViewById<TextView>(R.id.live_tv_reservation).setOnClickListener(this)
        findViewById<TextView>(R.id.live_tv_date).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.live_ly_info_card).setOnClickListener(this)
        findViewById<TextView>(R.id.live_tv_btn).text = "创建直播"
        findViewById<TextView>(R.id.live_tv_btn).setOnClickListener(this)
    }

    /**
     * Exactly one pool is offered, named "我的收藏" with id "0".
     */
    private fun initShopPools() {
        shopPools.clear()
        shopPools.add(ShopPool("我的收藏", "0"))
    }

    /**
     * Builds the createLive body as a plain map. isReservation is 1 or 0, and reservationTime is
     * added only when reservation is on. itemIdList holds the ids of every product in ProdPool,
     * possibly none. The info card is sent as a nested map with its three fields.
     */
    fun submitLive() {
        if (submitting || liveCreated) {
            return
        }
        submitting = true
        val params = mutableMapOf<String, Any>()
        params["name"] = title
        params["adverImgUrl"] = coverUrl
        params["isReservation"] = if (reservationEnabled) 1 else 0
        if (reservationEnabled) {
            params["reservationTime"] = reservationTime
        }

        val itemIdList = arrayListOf<Long>()
        ProdPool.instance.items().forEach {
            itemIdList.add(it.id)
        }
        params["itemIdList"] = itemIdList
        infoCardReq?.let {
            val card = mutableMapOf<String, Any>()
            card["infoContent"] = it.infoContent
            card["infoTitle"] = it.infoTitle
            card["templateId"] = it.templateId
            params["liveInfoCard"] = card
        }
        LiveApi.instance
                .createLive(params)
                .enqueue(object : ApiCallback<LiveApplyResp>(this) {
                    override fun onUploadSuccess(call: Call<LiveApplyResp?>?, response: Response<LiveApplyResp?>?) {
                        val live = response?.body()?.live
                        // A response without a live only ends the request, and submitting is
                        // cleared in onUploadFinish, so the user can retry.
                        if (live != null) {
                            liveCreated = true
                            // A reservation opens the live detail screen after a toast, while an
                            // immediate live opens the push screen, and this screen then finishes.
                            if (reservationEnabled) {
                                ToastHelper.show(this@LiveApplyActivity, "预约成功")
                                LiveDetailActivity.start(this@LiveApplyActivity, live.liveId)
                            } else {
                                LivePushActivity.start(this@LiveApplyActivity, live.liveId)
                            }
                            finish()
                        }
                    }

                    override fun onUploadFinish() {
                        super.onUploadFinish()
                        submitting = false
                    }
                })

    }

    /**
     * Checks run in order (title, then reservation time when enabled, then cover); the first
     * failure shows a toast and returns false. Example: with a title, reservation on and no time
     * picked, the time toast appears and the cover is not checked.
     */
    private fun validateInput(): Boolean {
        if (!findViewById<EditText>(R.id.live_ed_title).text.isNotEmpty()) {
            ToastHelper.show(this, "请输入直播标题")
            return false
        }

        // title is assigned only after the emptiness check, so a failed check leaves the previous
        // value.
        title = findViewById<EditText>(R.id.live_ed_title).text.toString()

        if (reservationEnabled) {
            if (reservationTime <= 0) {
                ToastHelper.show(this, "请选择直播时间")
                return false
            }
        }
        if (coverUrl.isEmpty()) {
            ToastHelper.show(AppHolder.context(), "请选择直播封面")
            return false
        }
        return true
    }

    /**
     * Picks exactly one JPEG or PNG image and returns it under requestPickImage, which
     * onActivityResult routes to cropPickedImage.
     */
    fun openImagePicker() {
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .imageEngine(ImageEngineImpl())
                .showSingleMediaType(true)
                .captureStrategy(CaptureStrategy(false, "com.zenletra.fish.fileProvider"))
                .theme(R.style.Matisse_wgFish)
                .forResult(requestPickImage)
    }

    /**
     * With no products the row shows its default prompt; otherwise the label reads as a styled
     * count. For example, 3 products give "已添加" + 3 + "件商品", with the number in the live red
     * colour.
     */
    private fun refreshProductSummary() {

        if (productManager.items().isEmpty()) {
            findViewById<TextView>(R.id.live_tv_prod).setTextColor(blackColor)
            findViewById<TextView>(R.id.live_tv_prod).text = "直播商品列表"
            findViewById<TextView>(R.id.live_tv_add).text = "选择商品"
        } else {
            findViewById<TextView>(R.id.live_tv_prod).text =
                    TextStyler.styleCount("已添加",
                            productManager.items().size,
                            "件商品",
                            ColorResolver.resolve(this, R.color.wg_live_red))
            findViewById<TextView>(R.id.live_tv_add).text = ""
        }
    }

    /**
     * Turning reservation on shows the kept time as "yyyy-MM-dd HH:mm" in black, or a gray "选择时间"
     * while none is set. Turning it off hides the date row and restores the plain create labels.
     */
    private fun toggleReservation() {
        reservationEnabled = !reservationEnabled
        if (reservationEnabled) {
            findViewById<TextView>(R.id.live_tv_reservation)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_checked, 0, 0, 0)
            findViewById<TextView>(R.id.live_tv_date).text =
                    if (reservationTime > 0) {
                        findViewById<TextView>(R.id.live_tv_date).setTextColor(blackColor)
                        TimeFormatter.format(reservationTime, "yyyy-MM-dd HH:mm")
                    } else {
                        findViewById<TextView>(R.id.live_tv_date).setTextColor(grayColor)
                        "选择时间"
                    }

            findViewById<TextView>(R.id.live_tv_date).visibility = View.VISIBLE
            findViewById<TextView>(R.id.live_tv_reservation).setTextColor(blackColor)
            findViewById<TextView>(R.id.live_tv_reservation).text = "预约直播时间"
            findViewById<TextView>(R.id.live_tv_btn).text = "创建预约直播"
        } else {
            findViewById<TextView>(R.id.live_tv_reservation)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_unchecked, 0, 0, 0)
            findViewById<TextView>(R.id.live_tv_reservation).setTextColor(grayColor)
            findViewById<TextView>(R.id.live_tv_date).visibility = View.GONE
            findViewById<TextView>(R.id.live_tv_reservation).text = "预约直播"
            findViewById<TextView>(R.id.live_tv_btn).text = "创建直播"
        }
    }

    /**
     * Uses only the first picked path and crops it into a cache file at a fixed 1:1 aspect ratio.
     * The output is capped at the screen size in both dimensions. The crop result comes back under
     * requestCode, which the caller passes as requestCrop.
     */
    private fun cropPickedImage(result: Intent?, requestCode: Int) {
        result?.let {
            Matisse.obtainPathResult(it)?.get(0)?.let {
                val destination = CacheFiles.toCacheFile(this@LiveApplyActivity, it)
                UCrop.of(
                        Uri.fromFile(File(it)),
                        Uri.fromFile(File(destination.absolutePath)))
                        .withAspectRatio(1f, 1f)
                        .withOptions(UCrop.Options().apply {
                            setToolbarColor(ColorResolver.resolve(this@LiveApplyActivity, R.color.wg_color_bg_black))
                            setStatusBarColor(ColorResolver.resolve(this@LiveApplyActivity, R.color.wg_color_bg_black))
                            setDimmedLayerColor(ColorResolver.resolve(this@LiveApplyActivity, R.color.wg_color_bg_black))
                            setHideBottomControls(true)
                        })
                        .withMaxResultSize(
                                ScreenUtilsHelper.screenSize(this),
                                ScreenUtilsHelper.screenSize(this))
                        .start(this, requestCode)
            }
        }
    }

    /**
     * The upload starts only if UCrop's output file exists; loading is hidden by
     * CoverUploadCallback.onUploadFinish.
     */
    private fun uploadCroppedImage(result: Intent?) {
        result?.let {
            val file = File(UCrop.getOutput(it)?.path)
            if (file.exists()) {
                showLoading("正在上传图片")
                UploadApi.instance
                        .upload(FileUtils.filePart(file.path))
                        .enqueue(CoverUploadCallback(this@LiveApplyActivity, this))
            }
        }

    }


    /**
     * Marks the card row as chosen and labels it with the template id, for example "样式2" for
     * templateId 2.
     */
    private fun applyInfoCard(it: Intent?) {
        infoCardReq = it?.getParcelableExtra(IntentKeys.infoCardKey())
        findViewById<TextView>(R.id.live_tv_add_card_status).text = "（已选）"
        findViewById<TextView>(R.id.live_tv_add_card).text = "样式${infoCardReq?.templateId}"
        findViewById<TextView>(R.id.live_tv_add_card).setTextColor(redColor)
    }



    /**
     * The range runs from the current server time to seven days after the device's current time. A
     * selection counts only if it is more than 30 * 60 * 1000 = 1,800,000 ms past server time.
     * With a server time of 10:00, choosing 10:20 shows the toast, while 10:31 is stored in red as
     * "MM月dd日HH时mm分". The type flags show year through minute and leave out seconds.
     */
    private fun showDatePicker(view: View) {
        if (datePicker == null) {
            val startDate = Calendar.getInstance().apply { time = Date(ServerTimeHolder.serverTime()) }
            val endDate = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 7) }
            datePicker = TimePickerView.Builder(
                    this@LiveApplyActivity,
                    TimePickerView.OnTimeSelectListener { date, _ ->
                        // the live must start at least half an hour after the current server time
                        if (date.time > ServerTimeHolder.serverTime() + 30 * 60 * 1000) {
                            reservationTime = date.time
                            findViewById<TextView>(R.id.live_tv_date).setTextColor(redColor)
                            findViewById<TextView>(R.id.live_tv_date).text =
                                    TimeFormatter.format(reservationTime, "MM月dd日HH时mm分")
                        } else {
                            ToastHelper.show(this, "创建直播需在当前时间半小时后")
                        }
                    })
                    .setRangDate(startDate, endDate)
                    .setType(booleanArrayOf(true, true, true, true, true, false))
                    .setLabel("年", "月", "日", "时", "分", "")
                    .build()

        }
        // Hides the keyboard first so it does not cover the picker.
        hideKeyboard(view)
        datePicker?.show()
    }


    /**
     * start and launch both open this screen with a plain intent and no extras.
     */
    companion object Launcher {
        fun start(activity: Activity) {
            val intent = Intent(activity, LiveApplyActivity::class.java)
            activity.startActivity(intent)
        }

        fun launch(activity: Activity) = start(activity)
    }

    /**
     * Writes the uploaded path straight into the activity's coverUrl, then loads a thumbnail at
     * ImageUrlBuilder's default size into the cover view. The loading indicator is hidden in
     * onUploadFinish, whatever the result.
     */
    class CoverUploadCallback(context: Context, var activity: LiveApplyActivity) : ApiCallback<UploadPicInfo>(context) {
        override fun onUploadSuccess(call: Call<UploadPicInfo?>?, response: Response<UploadPicInfo?>?) {
            response?.body()?.let {
                activity.coverUrl = (it.path)
                activity.findViewById<ImageView>(R.id.live_iv_cover).load(
                        activity,
                        ImageUrlBuilder.build(activity.coverUrl, ImageUrlBuilder.defaultSize()))
            }

        }

        override fun onUploadFinish() {
            activity.hideLoading()
        }

    }
}
