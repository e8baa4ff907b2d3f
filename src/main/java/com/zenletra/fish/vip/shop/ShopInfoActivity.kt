/*
 * Lets the user edit a shop's name, introduction, avatar and background image, then submit them
 * together. On creation it fetches the shop's current data through ShopApi and fills both the
 * views and the fields. Name and introduction edits go to ShopNameActivity and return through
 * onActivityResult. Images take a longer path: the Matisse picker, then a UCrop crop, then an
 * UploadApi upload whose returned path replaces avatarUrl or shopUrl. saveShopInfo sends
 * everything in one update call, and the edited flag decides whether leaving the screen first asks
 * for confirmation.
 */
package com.zenletra.fish.vip.shop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.zenletra.common.glide.GlideLoader
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.CacheFiles
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.R
import com.zenletra.fish.ScreenUtils
import com.zenletra.fish.ShopApi
import com.zenletra.fish.UploadApi
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.ShopInfo
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import com.zenletra.fish.http.entity.resp.ShopInfoResp
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.util.FileUtils
import com.zenletra.fish.util.ImageEngineImpl
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.network.base.Empty
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

import retrofit2.Call
import retrofit2.Response

class ShopInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the launch intent, defaulting to 0 when the extra is absent, and sent unchanged to
     * both the load and the update request.
     */
    private var shopId: Long = 0
    /**
     * Blocks repeated taps on the save button; it is set in saveShopInfo and cleared only in that
     * request's onComplete.
     */
    private var submitting = false
    // true while a cropped image is still being uploaded
    private var uploadingImage = false
    // number of cropped-image uploads not yet completed
    private var pendingUploads = 0
    /**
     * Becomes true after an accepted name or intro result or a cropped file that exists, and is
     * only read by confirmExit.
     */
    private var edited = false

    /**
     * The name and intro codes are vals drawn once per instance, while the four image codes are
     * vars because onCreate may overwrite them with saved values.
     */
    private val requestShopName = BaseActivity.nextId()
    private val requestShopIntro = BaseActivity.nextId()
    private var requestAvatarPick = BaseActivity.nextId()
    private var requestAvatarCrop = BaseActivity.nextId()
    private var requestBgPick = BaseActivity.nextId()
    private var requestBgCrop = BaseActivity.nextId()

    /**
     * shopName and shopIntro mirror their text views, while avatarUrl and shopUrl hold server
     * paths that change only when an upload returns a body; all four default to empty strings.
     */
    private var shopName = ""
    private var shopIntro = ""
    private var avatarUrl = ""
    private var shopUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the image request codes before any result can be matched, so a picker or crop
        // result delivered to a recreated instance still hits the right branch; a missing key
        // keeps the freshly drawn id.
        if (savedInstanceState != null) {
            requestAvatarPick = savedInstanceState.getInt("requestAvatarPick", requestAvatarPick)
            requestAvatarCrop = savedInstanceState.getInt("requestAvatarCrop", requestAvatarCrop)
            requestBgPick = savedInstanceState.getInt("requestBgPick", requestBgPick)
            requestBgCrop = savedInstanceState.getInt("requestBgCrop", requestBgCrop)
        }
        setContentView(R.layout.activity_shop_info)
        shopId = intent.getLongExtra(IntentKeys.RouterKeys.idKey, 0)
        initViews()
        loadShopInfo()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("requestAvatarPick", requestAvatarPick)
        outState.putInt("requestAvatarCrop", requestAvatarCrop)
        outState.putInt("requestBgPick", requestBgPick)
        outState.putInt("requestBgCrop", requestBgCrop)
    }

    /**
     * Back goes through the same unsaved-changes check as the toolbar's left icon.
     */
    override fun onBackPressed() {
        confirmExit()
    }

    /**
     * Results whose code is anything other than RESULT_OK are ignored and leave all state
     * untouched. A pick result launches the crop with the matching crop code, so the cropped image
     * comes back through this same method. A name or intro result without data becomes an empty
     * string.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            requestShopName -> {
                if (resultCode == Activity.RESULT_OK) {
                    edited = true
                    shopName = data?.getStringExtra(IntentKeys.RouterKeys.resultKey) ?: ""
                    findViewById<TextView>(R.id.shop_tv_name).text = shopName
                }
            }
            requestShopIntro -> {
                if (resultCode == Activity.RESULT_OK) {
                    edited = true
                    shopIntro = data?.getStringExtra(IntentKeys.RouterKeys.resultKey) ?: ""
                    findViewById<TextView>(R.id.shop_tv_intro).text = shopIntro
                }
            }
            requestAvatarPick -> {
                if (resultCode == Activity.RESULT_OK) {
                    handleImagePicked(data, requestAvatarCrop)
                }
            }
            requestAvatarCrop -> {
                if (resultCode == Activity.RESULT_OK) {
                    handleCropResult(data, requestAvatarCrop)
                }
            }
            requestBgPick -> {
                if (resultCode == Activity.RESULT_OK) {
                    handleImagePicked(data, requestBgCrop)
                }
            }
            requestBgCrop -> {
                if (resultCode == Activity.RESULT_OK) {
                    handleCropResult(data, requestBgCrop)
                }
            }
        }
        // Called for every request code, including ones not matched above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.navigation_iv_left -> confirmExit()
            R.id.navigation_tv_right -> saveShopInfo()
            R.id.shop_ly_name -> ShopNameActivity.start(this, shopName, requestShopName)
            // The intro reuses the name editor, passing an extra true flag.
            R.id.shop_ly_intro -> ShopNameActivity.start(this, shopIntro, requestShopIntro, true)
            R.id.shop_ly_avatar -> openImagePicker(requestAvatarPick)
            R.id.shop_ly_bg -> openImagePicker(requestBgPick)
        }
    }

    /**
     * Without edits it finishes at once; with edits only the RIGHT item gets a listener, and that
     * listener finishes the activity.
     */
    private fun confirmExit() {
        if (edited) {
            val dialog = WGDialog(this)
            dialog.setContent("该页面尚未保存，是否返回？")
            dialog.setNegativeText("取消")
            dialog.setPositiveText("确定")
            dialog.setItemListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
                override fun onItemClick(which: Int, forceLeaveBySystem: Boolean) {
                    finish()
                }
            })
            dialog.show()
        } else {
            finish()
        }
    }

    private fun initViews() {
        setupNavigation(findViewById(R.id.navigation), findViewById(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "编辑店铺信息"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.navigation_tv_right).text = "完成"
        findViewById<TextView>(R.id.navigation_tv_right).setOnClickListener(this)
        findViewById<View>(R.id.shop_ly_name).setOnClickListener(this)
        findViewById<View>(R.id.shop_ly_intro).setOnClickListener(this)
        findViewById<View>(R.id.shop_ly_avatar).setOnClickListener(this)
        findViewById<View>(R.id.shop_ly_bg).setOnClickListener(this)
    }

    /**
     * If the response has no body or no shopInfo, nothing is bound and the fields stay empty
     * strings.
     */
    private fun loadShopInfo() {
        val service = ShopApi.instance.service()
        val call = service.getShopInfo(Pair("id", shopId))
        call.enqueue(object : ApiCallback<ShopInfoResp>(this) {
            override fun onResponse(call: Call<ShopInfoResp>, response: Response<ShopInfoResp>?) {
                response?.body()?.shopInfo?.let { bindShopInfo(it) }
            }
        })
    }

    /**
     * Null values from the server become empty strings, so the fields are never null when they are
     * later sent in saveShopInfo.
     */
    private fun bindShopInfo(info: ShopInfo) {
        shopName = info.name ?: ""
        shopIntro = info.introduction ?: ""
        avatarUrl = info.avatarUrl ?: ""
        shopUrl = info.shopUrl ?: ""

        findViewById<TextView>(R.id.shop_tv_name).text = shopName
        findViewById<TextView>(R.id.shop_tv_intro).text = shopIntro

        GlideLoader.instance.loadImage(
                this@ShopInfoActivity,
                ImageUrlBuilder.buildUrl(avatarUrl, ImageUrlBuilder.avatarSpec()),
                findViewById<ImageView>(R.id.shop_iv_avatar),
                RequestOptions().circleCrop()
        )

        // The background uses R.drawable.ic_ph_large for both trailing arguments, while the avatar
        // is loaded with a circle crop and no drawable.
        GlideLoader.instance.loadUrl(
                this@ShopInfoActivity,
                ImageUrlBuilder.buildUrl(shopUrl, ImageUrlBuilder.bgSpec()),
                findViewById<ImageView>(R.id.shop_iv_bg),
                R.drawable.ic_ph_large,
                R.drawable.ic_ph_large
        )
    }

    /**
     * The upload check comes before the submitting check, so a tap during an upload always shows
     * the wait toast. If an upload failed, the previous server path is still sent.
     */
    private fun saveShopInfo() {
        if (uploadingImage) {
            ToastHelper.instance.show(this, "请等待图片上传完成后再操作")
            return
        }
        if (submitting) {
            return
        }
        submitting = true

        // Name and introduction are read from the text views, which always hold the same values as
        // shopName and shopIntro.
        val params = mutableMapOf<String, Any>(
                "id" to shopId,
                "name" to findViewById<TextView>(R.id.shop_tv_name).text.toString(),
                "introduction" to findViewById<TextView>(R.id.shop_tv_intro).text.toString(),
                "avatarUrl" to avatarUrl,
                "shopUrl" to shopUrl
        )

        val service = ShopApi.instance.service()
        val call = service.updateShopInfo(params)
        call.enqueue(object : ApiCallback<Empty>(this) {
            override fun onResponse(call: Call<Empty>, response: Response<Empty>?) {
                // Only a non-null body counts as success: it shows a toast, returns RESULT_OK to
                // the caller and closes the screen. Otherwise the screen stays open and onComplete
                // clears submitting so the user can retry.
                response?.body()?.let {
                    ToastHelper.instance.show(this@ShopInfoActivity, "修改成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

            override fun onComplete() {
                submitting = false
            }
        })
    }

    /**
     * Limits the picker to a single image and passes false as CaptureStrategy's first argument.
     */
    fun openImagePicker(requestCode: Int) {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .imageEngine(ImageEngineImpl())
                .showSingleMediaType(true)
                .captureStrategy(CaptureStrategy(false, "com.zenletra.fish.fileProvider"))
                .theme(R.style.Matisse_wgFish)
                .forResult(requestCode)
    }

    /**
     * Only the first picked path is used. The crop output goes to a file from CacheFiles.cacheFile
     * for that input. For the background, withAspectRatio(2f, 1f) is used, and for the avatar (1f,
     * 1f). The screen size is passed as both the maximum width and the maximum height of the
     * result.
     */
    private fun handleImagePicked(data: Intent?, cropRequestCode: Int) {
        if (data == null) return
        val paths = Matisse.obtainPathResult(data) ?: return
        val inputPath = paths[0] ?: return
        val outputPath = CacheFiles.cacheFile(this@ShopInfoActivity, inputPath).absolutePath
        // the background is cropped 2:1, the avatar square
        val ratio = if (cropRequestCode == requestBgCrop) 2f else 1f
        val destination = Uri.fromFile(File(outputPath))
        val uCrop = UCrop.of(Uri.fromFile(File(inputPath)), destination)
                .withAspectRatio(ratio, 1f)
        val uConfig = UCrop.Options()
        uConfig.setToolbarColor(ColorResolver.getColor(this, R.color.wg_color_bg_black))
        uConfig.setStatusBarColor(ColorResolver.getColor(this, R.color.wg_color_bg_black))
        uConfig.setActiveWidgetColor(ColorResolver.getColor(this, R.color.wg_color_bg_black))
        uConfig.setHideBottomControls(true)
        uCrop.withOptions(uConfig)
        uCrop.withMaxResultSize(ScreenUtils.getScreenSize(this@ShopInfoActivity),
                ScreenUtils.getScreenSize(this@ShopInfoActivity))
        uCrop.start(this@ShopInfoActivity, cropRequestCode)
    }

    /**
     * A missing output file makes this a no-op, so edited and the upload counters change only for
     * real crops. The local file is shown at once, before the upload finishes.
     */
    private fun handleCropResult(data: Intent?, cropRequestCode: Int) {
        if (data == null) return
        val file = File(UCrop.getOutput(data)?.path)
        if (file.exists()) {
            edited = true
            when (cropRequestCode) {
                requestAvatarCrop -> GlideLoader.instance.loadUrl(
                        this@ShopInfoActivity,
                        file.path,
                        findViewById<ImageView>(R.id.shop_iv_avatar),
                        RequestOptions().circleCrop()
                )
                requestBgCrop -> GlideLoader.instance.loadUrl(
                        this@ShopInfoActivity,
                        file.path,
                        findViewById<ImageView>(R.id.shop_iv_bg)
                )
            }
            // The counter allows overlapping uploads. Example: cropping the avatar and then the
            // background sets it to 2; the first completion drops it to 1 and uploadingImage stays
            // true; the second drops it to 0 and saving is allowed again.
            pendingUploads++
            uploadingImage = true
            UploadApi.instance.service().upload(FileUtils.PathUtilCompanion.toPart(file.path))
                    .enqueue(object : ApiCallback<UploadPicInfo>(this@ShopInfoActivity) {
                        override fun onResponse(call: Call<UploadPicInfo>, response: Response<UploadPicInfo>?) {
                            // The captured cropRequestCode picks which URL field receives the
                            // server path, even when both images are uploading at once. A response
                            // without a body leaves the old path in place.
                            response?.body()?.let { model ->
                                when (cropRequestCode) {
                                    requestAvatarCrop -> avatarUrl = model.path
                                    requestBgCrop -> shopUrl = model.path
                                }
                            }
                        }

                        override fun onComplete() {
                            pendingUploads--
                            uploadingImage = pendingUploads > 0
                        }
                    })
        }
    }

    companion object {

        /**
         * Started for a result, so the caller receives RESULT_OK only after a successful save.
         */
        fun start(activity: Activity, shopId: Long, requestCode: Int) {
            val intent = Intent(activity, ShopInfoActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.idKey, shopId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
