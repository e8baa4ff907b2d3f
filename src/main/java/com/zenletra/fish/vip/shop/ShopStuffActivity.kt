/*
 * Edits one shop material record: it loads the record and the pool list, lets the user swap its
 * picture or video, change its description and link or unlink a product, then posts the changes
 * back under the same id. A picked image goes through a 16:9 crop and is uploaded at once through
 * UploadPicCallback, which writes picUrl and calls showMedia. A picked video stays local in
 * videoPath until Done, when it is compressed on a worker thread, uploaded, and only then
 * submitted. picUrl, videoUrl and videoPath together decide what is sent, and the modified flag
 * decides whether leaving asks for confirmation first.
 */
package com.zenletra.fish.vip.shop

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener
import com.zenletra.common.glide.GlideLoader
import com.zenletra.common.widget.DialogListener
import com.zenletra.common.widget.ToastHelper
import com.zenletra.common.widget.WGActionSheet
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.ApiCallback
import com.zenletra.fish.CacheFiles
import com.zenletra.fish.ColorResolver
import com.zenletra.fish.DimenUtil
import com.zenletra.fish.R
import com.zenletra.fish.ScreenUtils
import com.zenletra.fish.ShopApi
import com.zenletra.fish.UploadApi
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.app.BaseVideoActivity
import com.zenletra.fish.http.entity.bean.ShopPool
import com.zenletra.fish.http.entity.bean.ShopProd
import com.zenletra.fish.http.entity.bean.ShopStuff
import com.zenletra.fish.http.entity.bean.UploadPicInfo
import com.zenletra.fish.http.entity.resp.ShopPoolResp
import com.zenletra.fish.http.entity.resp.ShopStuffResp
import com.zenletra.fish.player.VideoInfo
import com.zenletra.fish.player.WGExoController
import com.zenletra.fish.player.WGExoPlayer
import com.zenletra.fish.push.IntentKeys
import com.zenletra.fish.util.FileUtils
import com.zenletra.fish.util.ImageEngineImpl
import com.zenletra.fish.util.ImageUrlBuilder
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.VideoCompressor
import com.zenletra.fish.widget.SimpleTextWatcher
import com.zenletra.network.base.Empty
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import retrofit2.Call
import retrofit2.Response
import java.io.File
import kotlin.concurrent.thread

/**
 * A single onClick handles every button wired in initViews and showProd, and onOrientationChanged
 * switches the player between full screen and the form layout.
 */
class ShopStuffActivity : BaseVideoActivity(), View.OnClickListener {

    companion object Launcher {
        /**
         * Opens the editor for the material with the given id; the caller gets RESULT_OK for
         * requestCode only after a successful save.
         */
        fun start(activity: Activity, id: Long, requestCode: Int) {
            val intent = Intent(activity, ShopStuffActivity::class.java)
            intent.putExtra(IntentKeys.RouterKeys.idKey(), id)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The picker and crop request codes are vars so that onCreate can overwrite them with the
     * values saved before recreation; a result for a picker launched by the old instance then
     * still matches.
     */
    private var requestPickImage = BaseActivity.MessageIds.nextRequestCode()
    private var requestCrop = BaseActivity.MessageIds.nextRequestCode()
    private var requestPickVideo = BaseActivity.MessageIds.nextRequestCode()
    private val requestPoolPick = BaseActivity.MessageIds.nextRequestCode()

    /**
     * Taken from the launching intent, 0 when absent, and sent unchanged both to load and to save.
     */
    private var stuffId: Long = 0
    private var stuff: ShopStuff? = null
    private var prod: ShopProd? = null
    /**
     * stuffLoaded stays false until bindStuff finishes, so text filled in from the server does not
     * count as an edit; modified is set by later user changes and read by confirmExit.
     */
    private var stuffLoaded = false
    private var modified = false

    internal var picUrl = ""
    private var videoUrl = ""

    /**
     * Filled by loadData and handed to ShopPoolActivity when the user picks a product.
     */
    private val pools = ArrayList<ShopPool>()

    /**
     * The product choice is read back from here after the pool picker returns; it is cleared on
     * create and by clearProd so an earlier pick cannot carry over.
     */
    private val prodSelection = ShopEditor.create()

    /**
     * videoPath is the local path of a picked video that is not yet uploaded; non-empty means Done
     * must compress and upload first. compressedPath holds the compressor output and stays empty
     * when compression produced no file.
     */
    private var videoPath = ""
    private var compressedPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the request codes before setContentView and the data load, so any result
        // delivered to this instance is matched against the codes that launched it.
        if (savedInstanceState != null) {
            requestPickImage = savedInstanceState.getInt("requestPickImage", requestPickImage)
            requestCrop = savedInstanceState.getInt("requestCrop", requestCrop)
            requestPickVideo = savedInstanceState.getInt("requestPickVideo", requestPickVideo)
        }
        setContentView(R.layout.activity_shop_stuff)
        stuffId = intent.getLongExtra(com.zenletra.fish.push.IntentKeys.RouterKeys.idKey(), 0)
        prodSelection.clear()
        initViews()
        // loadData comes last because its callbacks write into the views set up by initViews.
        loadData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("requestPickImage", requestPickImage)
        outState.putInt("requestCrop", requestCrop)
        outState.putInt("requestPickVideo", requestPickVideo)
    }

    /**
     * Routes each request code: a picked image goes on to cropping, a crop result is uploaded, a
     * picked video is kept locally, and a pool pick shows the first selected product. Results
     * other than RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == requestPickImage) {
            if (resultCode == Activity.RESULT_OK) {
                cropPickedImage(data, requestCrop)
            }
        } else if (requestCode == requestCrop) {
            if (resultCode == Activity.RESULT_OK) {
                onCropResult(data, requestCrop)
            }
        } else if (requestCode == requestPickVideo) {
            if (resultCode == Activity.RESULT_OK) {
                onVideoPicked(data)
            }
        } else if (requestCode == requestPoolPick) {
            if (resultCode == Activity.RESULT_OK) {
                modified = true
                // The picked product is read from prodSelection, not from data; an empty selection
                // keeps the current product but the page is still marked modified.
                val prod = prodSelection.getSelected().firstOrNull()
                prod?.let {
                    showProd(it)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOrientationChanged(requestOrientation: Int) {
        // Landscape hides the navigation bar, the edit area and the delete icon, removes padding
        // and margin, lifts the player's aspect ratio, sets its height to the screen height and
        // turns on swipe gestures; the portrait branch undoes each of these.
        if (requestOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideKeyboard(findViewById<WGExoPlayer>(R.id.shop_player))
            findViewById<LinearLayout>(R.id.navigation).visibility = View.GONE
            findViewById<FrameLayout>(R.id.shop_ly_ed).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.shop_ly_media).setPadding(0, 0, 0, 0)
            var layout = findViewById<ConstraintLayout>(R.id.shop_ly_media)
                    .layoutParams as android.widget.LinearLayout.LayoutParams
            layout.height = android.widget.LinearLayout.LayoutParams.MATCH_PARENT
            layout.topMargin = 0
            findViewById<ConstraintLayout>(R.id.shop_ly_media).layoutParams = layout
            var constraintSet = ConstraintSet()
            constraintSet.clone(findViewById<ConstraintLayout>(R.id.shop_ly_media))
            constraintSet.setDimensionRatio(findViewById<WGExoPlayer>(R.id.shop_player).id, "0")
            constraintSet.constrainHeight(findViewById<WGExoPlayer>(R.id.shop_player).id, 0)
            constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.shop_ly_media))
            var playerLayout = findViewById<WGExoPlayer>(R.id.shop_player)
                    .layoutParams as ConstraintLayout.LayoutParams
            playerLayout.height = ScreenUtils.getScreenHeight(this)
            findViewById<WGExoPlayer>(R.id.shop_player).layoutParams = playerLayout
            findViewById<WGExoPlayer>(R.id.shop_player).findViewById<WGExoController>(R.id.player_controller).setOrientation(requestOrientation)
            findViewById<WGExoPlayer>(R.id.shop_player).findViewById<WGExoController>(R.id.player_controller).setEnableSwipe(true)
            findViewById<ImageView>(R.id.shop_iv_delete).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.navigation).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.shop_ly_ed).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.shop_ly_media).setPadding(DimenUtil.dp(32), DimenUtil.dp(12), DimenUtil.dp(32), DimenUtil.dp(12))
            var layout = findViewById<ConstraintLayout>(R.id.shop_ly_media)
                    .layoutParams as android.widget.LinearLayout.LayoutParams
            layout.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            layout.topMargin = DimenUtil.dp(10)
            findViewById<ConstraintLayout>(R.id.shop_ly_media).layoutParams = layout
            var constraintSet = ConstraintSet()
            constraintSet.clone(findViewById<ConstraintLayout>(R.id.shop_ly_media))
            // Width-to-height ratio 1.77 with match-constraint height, so the height follows the
            // width: a player 1080 px wide is about 610 px tall.
            constraintSet.setDimensionRatio(findViewById<WGExoPlayer>(R.id.shop_player).id, "1.77")
            constraintSet.constrainHeight(findViewById<WGExoPlayer>(R.id.shop_player).id, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT)
            constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.shop_ly_media))
            var playerLayout = findViewById<WGExoPlayer>(R.id.shop_player)
                    .layoutParams as ConstraintLayout.LayoutParams
            playerLayout.height = 0
            findViewById<WGExoPlayer>(R.id.shop_player).layoutParams = playerLayout
            findViewById<WGExoPlayer>(R.id.shop_player).findViewById<WGExoController>(R.id.player_controller).setEnableSwipe(false)
            findViewById<ImageView>(R.id.shop_iv_delete).visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // Outside portrait, Back only rotates to portrait; a second Back goes through confirmExit.
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            confirmExit()
        }
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.navigation_iv_left) {
            confirmExit()
        } else if (view?.id == R.id.navigation_tv_right) {
            // A local video is compressed and uploaded first, and uploadVideo then calls
            // submitStuff; with no local video the save is sent straight away.
            if (validateInput()) {
                if (videoPath.isNotEmpty()) {
                    compressVideo()
                } else {
                    submitStuff()
                }
            }
        } else if (view?.id == R.id.shop_iv_add || view?.id == R.id.shop_iv_bg) {
            // Index 0 opens the video picker and index 1 the image picker, each through the
            // permission-checking helper and with the request code that onActivityResult matches.
            WGActionSheet(this).setItems(arrayOf("视频", "图片"), object : DialogListener.ActionSheetListener {
                override fun onSelect(index: Int, tag: Boolean) {
                    when (index) {
                        0 -> {
                            ShopStuffActivityPermissionsDispatcher.openVideoPickerWithPermissionCheck(this@ShopStuffActivity, requestPickVideo)
                        }
                        1 -> {
                            ShopStuffActivityPermissionsDispatcher.openImagePickerWithPermissionCheck(this@ShopStuffActivity, requestPickImage)
                        }
                    }
                }
            }, "").show()
        } else if (view?.id == R.id.shop_iv_delete) {
            // Removing the video clears both the remote URL and the local path, so neither
            // validateInput nor submitStuff sees a video; picUrl is left as it was.
            modified = true
            videoUrl = ""
            videoPath = ""
            findViewById<WGExoPlayer>(R.id.shop_player).stopPlayer()
            findViewById<WGExoPlayer>(R.id.shop_player).visibility = View.GONE
            findViewById<ImageView>(R.id.shop_iv_delete).visibility = View.GONE
        } else if (view?.id == R.id.shop_tv_delete) {
            modified = true
            clearProd()
        } else if (view?.id == R.id.shop_tv_pick) {
            ShopPoolActivity.start(this, pools, requestPoolPick)
        }
    }

    /**
     * Prompts only when modified is true; confirming with the right button finishes without
     * saving, and the left button just closes the dialog.
     */
    private fun confirmExit() {
        if (modified) {
            val dialog = WGDialog(this)
            dialog.setContent("该页面尚未保存，是否返回？")
            dialog.setLeftText("取消")
            dialog.setRightText("确定")
            dialog.setItemListener(WGDialog.Item.RIGHT, object : DialogListener.ActionSheetListener {
                override fun onSelect(index: Int, tag: Boolean) {
                    finish()
                }
            })
            dialog.show()
        } else {
            finish()
        }
    }

    /**
     * Wires the navigation bar, media buttons, description box and player; the player starts with
     * tap and swipe off, and showMedia turns tap on once a video is shown.
     */
    private fun initViews() {
        setImmersionBar(findViewById<LinearLayout>(R.id.navigation), findViewById<RelativeLayout>(R.id.navigation_rl))
        findViewById<TextView>(R.id.navigation_title).text = "编辑素材"
        findViewById<ImageView>(R.id.navigation_iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.navigation_tv_right).text = "完成"
        findViewById<TextView>(R.id.navigation_tv_right).setOnClickListener(this)

        findViewById<ImageView>(R.id.shop_iv_add).setOnClickListener(this)
        findViewById<ImageView>(R.id.shop_iv_bg).setOnClickListener(this)
        findViewById<ImageView>(R.id.shop_iv_delete).setOnClickListener(this)

        findViewById<EditText>(R.id.shop_ed_stuff).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Shows the current length against 50, for example 12 characters gives "12/50".
                findViewById<TextView>(R.id.shop_tv_count).text = "${s.length}/50"
                if (stuffLoaded) modified = true
            }
        })

        findViewById<WGExoPlayer>(R.id.shop_player).setActivity(this)
        findViewById<WGExoPlayer>(R.id.shop_player).findViewById<WGExoController>(R.id.player_controller).setEnableTap(false)
        findViewById<WGExoPlayer>(R.id.shop_player).findViewById<WGExoController>(R.id.player_controller).setEnableSwipe(false)
        findViewById<WGExoPlayer>(R.id.shop_player).addPlayerCallback(null, null, null, this, null)

        findViewById<TextView>(R.id.shop_tv_pick).setOnClickListener(this)
    }

    private fun loadData() {
        // The two requests are independent and may finish in any order: pools only feed the
        // product picker, and the material response only calls bindStuff.
        ShopApi.instance().getShopPools(Empty).enqueue(object : ApiCallback<ShopPoolResp>(this) {
            override fun onResponse(call: Call<ShopPoolResp>, response: Response<ShopPoolResp>?) {
                response?.body()?.searchList?.let {
                    pools.clear()
                    pools.addAll(it)
                }
            }
        })
        ShopApi.instance().getShopStuff(Pair("id", stuffId)).enqueue(object : ApiCallback<ShopStuffResp>(this) {
            override fun onResponse(call: Call<ShopStuffResp>, response: Response<ShopStuffResp>?) {
                // A response without shopMaterial leaves the form empty and stuffLoaded false, so
                // typing then does not set modified.
                response?.body()?.shopMaterial?.let {
                    bindStuff(it)
                }
            }
        })
    }

    /**
     * Builds the update map: id always; itemId only when a product is linked; url and urlType from
     * the video when videoUrl is set, otherwise from the picture, otherwise neither; description
     * only when non-empty. A response with a body shows a toast, sets RESULT_OK and closes the
     * screen.
     */
    private fun submitStuff() {
        val params = mutableMapOf<String, Any?>()
        params["id"] = stuffId
        if (prod != null) {
            params["itemId"] = prod!!.itemId
        }
        if (videoUrl.isNotEmpty()) {
            params["url"] = videoUrl
            params["urlType"] = ShopStuff.getURL_VIDEO()
        } else if (picUrl.isNotEmpty()) {
            params["url"] = picUrl
            params["urlType"] = ShopStuff.getURL_PIC()
        }
        val description = findViewById<EditText>(R.id.shop_ed_stuff).text.toString()
        if (description.isNotEmpty()) {
            params["description"] = description
        }
        ShopApi.instance().updateStuff(params).enqueue(object : ApiCallback<Empty>(this) {
            override fun onResponse(call: Call<Empty>, response: Response<Empty>?) {
                if (response != null && response.body() != null) {
                    ToastHelper.show(this@ShopStuffActivity, "编辑素材成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
    }

    /**
     * Compresses videoPath on a worker thread into a cache file derived from that path. On success
     * uploadVideo sends the compressed file; on failure a toast shows and loading is hidden; when
     * compress returns false uploadVideo sends the original.
     */
    private fun compressVideo() {
        showLoading("正在压缩视频")
        // Reset so that a file from an earlier attempt is never uploaded when this run falls back
        // to the original.
        compressedPath = ""
        thread {
            var file = CacheFiles.CacheFilesHelper.getCacheFile(this, videoPath)
            // Any earlier output at the target path is deleted before compressing into it.
            if (file.exists()) {
                file.delete()
            }
            val codePath = VideoCompressor.compress(this, videoPath, file.absolutePath,
                    quality = VideoCompressor.qualities()[1], listener = object : PLVideoSaveListener {
                override fun onSaveVideoSuccess(p0: String?) {
                    compressedPath = file.path
                    uploadVideo()
                }

                override fun onSaveVideoCanceled() {
                }

                override fun onProgressUpdate(percent: Float) {
                }

                override fun onSaveVideoFailed(errcode: Int) {
                    // The toast and hideLoading are posted to the main thread; codes 13, 14 and 15
                    // get their own message, and any other code gets a generic one.
                    runOnUiThread {
                        val msg = when (errcode) {
                            13 -> {
                                "该文件没有视频信息！"
                            }
                            14 -> {
                                "源文件路径和目标路径不能相同！"
                            }
                            15 -> {
                                "手机内存不足，无法对该视频进行时光倒流！"
                            }
                            else -> {
                                "转码失败"
                            }
                        }
                        ToastHelper.show(this@ShopStuffActivity, msg)
                        hideLoading()
                    }
                }

            })
            // 返回 false 时直接上传原视频
            if (!codePath) {
                uploadVideo()
            }
        }
    }

    /**
     * Can be entered from the compressor's worker thread, so showLoading is posted to the UI
     * thread. The compressed file is sent when one exists, otherwise the picked file.
     */
    private fun uploadVideo() {
        runOnUiThread {
            showLoading("正在上传视频")
        }
        val path = if (compressedPath.isNotEmpty()) compressedPath else videoPath
        UploadApi.instance().uploadPic(FileUtils.videoPart(path)).enqueue(object : ApiCallback<UploadPicInfo>(this) {
            override fun onResponse(call: Call<UploadPicInfo>, response: Response<UploadPicInfo>?) {
                // videoUrl takes the server path and videoPath is cleared, so submitStuff sends
                // the remote video and a later Done does not compress again.
                response?.body()?.let {
                    videoUrl = it.path
                    videoPath = ""
                    submitStuff()
                }
            }

            // On error only loading is hidden; videoPath is kept, so pressing Done again retries
            // the whole compress-and-upload path.
            override fun onError() {
                hideLoading()
            }
        })
    }

    /**
     * Fills the form from the server record. A positive itemId means a linked product, rebuilt as
     * a ShopProd with empty strings for a missing name or picture; otherwise the pick button is
     * shown. stuffLoaded is set last so the setText above does not mark the page modified.
     */
    private fun bindStuff(shopStuff: ShopStuff) {
        this.stuff = shopStuff
        findViewById<EditText>(R.id.shop_ed_stuff).setText(shopStuff.description)
        showMedia(shopStuff.url, shopStuff.urlType)
        if (shopStuff.itemId > 0) {
            val prod = ShopProd(shopStuff.itemId, shopStuff.itemName ?: "",
                    shopStuff.marketPrice, shopStuff.memberPrice, shopStuff.showPrice, shopStuff.itemPicUrl
                    ?: "")
            showProd(prod)
        } else {
            findViewById<TextView>(R.id.shop_tv_pick).visibility = View.VISIBLE
        }
        stuffLoaded = true
    }

    /**
     * Stores the product for submitStuff and shows its card in place of the pick button, and only
     * from here does the card's delete text get its click listener.
     */
    private fun showProd(prod: ShopProd) {
        this.prod = prod
        findViewById<View>(R.id.shop_ly_prod).visibility = View.VISIBLE
        findViewById<TextView>(R.id.shop_tv_pick).visibility = View.GONE

        findViewById<LinearLayout>(R.id.shop_ly_header).visibility = View.VISIBLE
        findViewById<TextView>(R.id.shop_tv_title).text = "已关联单品"
        findViewById<TextView>(R.id.shop_tv_up).visibility = View.GONE
        findViewById<ImageView>(R.id.shop_op_divider).visibility = View.GONE
        findViewById<TextView>(R.id.shop_tv_delete).setOnClickListener(this)

        var target = ImageUrlBuilder.build(prod.picUrl, ImageUrlBuilder.prodSize())
        GlideLoader.load(this, target, findViewById<ImageView>(R.id.shop_iv_prod),
                R.drawable.ic_ph_large, R.drawable.ic_ph_large)
        findViewById<TextView>(R.id.shop_tv_prod).text = prod.itemName
        // Prices are divided by 100 before formatting, so 1999 becomes 19.99; showPrice goes in
        // the second field, drawn with strike-through.
        findViewById<TextView>(R.id.shop_tv_price).text = "¥" +
                PriceFormatter.formatter().format(prod.marketPrice / 100f)
        findViewById<TextView>(R.id.shop_tv_price_fake).text = "¥" +
                PriceFormatter.formatter().format(prod.showPrice / 100f)
        // Combined with or so the paint's existing flags are kept.
        findViewById<TextView>(R.id.shop_tv_price_fake).paint.flags = findViewById<TextView>(R.id.shop_tv_price_fake).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    /**
     * Shows one kind of media and hides the other: a video URL goes to the player with tap enabled
     * and the delete icon shown, and a picture URL is loaded into the background image at bgSize.
     * Only the matching URL field is written, so callers clear the other one; any other type
     * changes nothing.
     */
    internal fun showMedia(url: String, type: String) {
        if (type == ShopStuff.getURL_VIDEO()) {
            this.videoUrl = url
            findViewById<WGExoPlayer>(R.id.shop_player).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.shop_iv_delete).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.shop_iv_bg).visibility = View.GONE
            findViewById<WGExoPlayer>(R.id.shop_player).setVideoInfo(VideoInfo(this.videoUrl))
            findViewById<WGExoPlayer>(R.id.shop_player).findViewById<WGExoController>(R.id.player_controller).setEnableTap(true)
        } else if (type == ShopStuff.getURL_PIC()) {
            this.picUrl = url
            findViewById<WGExoPlayer>(R.id.shop_player).visibility = View.GONE
            findViewById<ImageView>(R.id.shop_iv_delete).visibility = View.GONE
            findViewById<ImageView>(R.id.shop_iv_bg).visibility = View.VISIBLE
            val target = ImageUrlBuilder.build(this.picUrl, ImageUrlBuilder.bgSize())
            GlideLoader.load(this, target, findViewById<ImageView>(R.id.shop_iv_bg))
        }
    }

    /**
     * Requires some media: a remote picture, a remote video or a local video. A local video must
     * still exist, and file.length() in bytes must not exceed getMaxSize() times 100; description
     * and product are optional.
     */
    private fun validateInput(): Boolean {
        if (picUrl.isEmpty() && videoUrl.isEmpty() && videoPath.isEmpty()) {
            ToastHelper.show(this, "请选择关联素材")
            return false
        }
        if (videoPath.isNotEmpty()) {
            val file = File(videoPath)
            if (file.exists()) {
                if (file.length() > (CacheFiles.CacheFilesHelper.getMaxSize() * 100)) {
                    ToastHelper.show(this, "视频文件不得超过100MB")
                    return false
                }
            } else {
                ToastHelper.show(this, "视频文件不存在")
                return false
            }
        }
        return true
    }

    /**
     * Unlinks the product: with prod null, submitStuff leaves out itemId, and the pick button
     * comes back.
     */
    private fun clearProd() {
        prodSelection.clear()
        findViewById<View>(R.id.shop_ly_prod).visibility = View.GONE
        findViewById<TextView>(R.id.shop_tv_pick).visibility = View.VISIBLE
        prod = null
    }

    /**
     * 打开 Matisse 相册选择图片
     */
    fun openImagePicker(requestCode: Int) {
        // One image at most, images only, camera capture off; the chosen path is read by
        // cropPickedImage.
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
     * 打开 Matisse 相册选择视频
     */
    fun openVideoPicker(requestCode: Int) {
        // One video at most; the chosen path is read by onVideoPicked.
        Matisse.from(this)
                .choose(MimeType.ofVideo())
                .countable(true)
                .maxSelectable(1)
                .imageEngine(ImageEngineImpl())
                .theme(R.style.Matisse_wgFish)
                .forResult(requestCode)
    }

    private fun onVideoPicked(data: Intent?) {
        data?.let {
            val result = Matisse.obtainPathResult(it).ifEmpty { null }
            result?.let {
                it[0]?.let { path ->
                    showMedia("file://" + path, ShopStuff.getURL_VIDEO())
                    this.picUrl = ""
                    modified = true
                    videoPath = path
                }
            }
        }
    }

    /**
     * Crops the first picked image into a cache file derived from its path, fixed at 16:9, with
     * the bottom controls hidden and the result capped at the screen width in both dimensions. The
     * crop result comes back under the same request code.
     */
    private fun cropPickedImage(data: Intent?, requestCode: Int) {
        data?.let {
            val result = Matisse.obtainPathResult(it).ifEmpty { null }
            result?.let {
                it[0]?.let { path ->
                    val file = CacheFiles.CacheFilesHelper.getCacheFile(this, path)
                    val input = File(path)
                    val output = File(file.absolutePath)
                    UCrop.of(Uri.fromFile(input), Uri.fromFile(output))
                            .withAspectRatio(16F, 9F)
                            .withOptions(UCrop.Options().apply {
                                setToolbarColor(ColorResolver.resolveColor(this@ShopStuffActivity, R.color.wg_color_bg_black))
                                setStatusBarColor(ColorResolver.resolveColor(this@ShopStuffActivity, R.color.wg_color_bg_black))
                                setActiveWidgetColor(ColorResolver.resolveColor(this@ShopStuffActivity, R.color.wg_color_bg_black))
                                setHideBottomControls(true)
                            })
                            .withMaxResultSize(
                                    ScreenUtils.getScreenWidth(this),
                                    ScreenUtils.getScreenWidth(this)
                            )
                            .start(this@ShopStuffActivity, requestCode)
                }
            }
        }
    }

    /**
     * Once the cropped file exists, any video is dropped and the image is uploaded; picUrl keeps
     * its old value until UploadPicCallback gets a response and sets it.
     */
    private fun onCropResult(data: Intent?, requestCode: Int) {
        data?.let {
            val resultUri = UCrop.getOutput(it)
            val file = File(resultUri?.path!!)
            if (file.exists()) {
                videoUrl = ""
                videoPath = ""
                modified = true
                UploadApi.instance().uploadFile(FileUtils.picPart(file.path))
                        .enqueue(UploadPicCallback(this, this))
            }
        }
    }
}
