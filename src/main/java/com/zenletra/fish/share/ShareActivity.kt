/*
 * Shows a share sheet for a product, an invite, a shop card or a live room, and carries out the
 * chosen action: copying the link, sending a WeChat web page to a chat or the timeline, adding the
 * item to a shop, or drawing a poster or card off screen and saving it as a PNG. The companion and
 * ShareLauncher builders pack everything into intent extras, which onCreate reads into fields
 * before showing ShareSheetDialog. WeChat shares need a thumbnail first: a worker thread loads it,
 * and ShareHandler resumes the share on the main thread, keyed by shareState. Image shares wait
 * 1.5 s, then capture the view and finish.
 */
package com.zenletra.fish.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.bumptech.glide.request.RequestOptions
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.zenletra.common.glide.ImageLoader
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.DebugLog
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.MemberCenterApi
import com.zenletra.fish.R
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.bean.LiveStatus
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.util.ClipboardHelper
import com.zenletra.fish.util.DownloadUtil
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.PriceFormatter
import com.zenletra.fish.util.QrCodeUtil
import com.zenletra.network.base.Empty
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import retrofit2.Call
import retrofit2.Response

/**
 * Serves as the click listener for both the share sheet and InviteDialog, so every tap from either
 * one lands in onClick.
 */
class ShareActivity : BaseActivity(), View.OnClickListener {

    private val TAG = "ShareActivity"

    /**
     * Message code that the thumbnail thread sends to handler, and the only code that ShareHandler
     * acts on.
     */
    private val messageWhatUpdate = BaseActivity.messageWhatUpdate

    private val permissionRequestCode = BaseActivity.permissionRequestCode

    private val joinHint = "（加入示例小店，享受你的影响力！）"

    private val brandTag = "@示例小店"

    private val sourceText = "来自$brandTag"

    /**
     * These are filled from the intent extras in onCreate, and a missing extra becomes the empty
     * string.
     */
    private var shareTitle = ""

    private var shareDesc = ""

    private var shareLink = ""

    private var shareImageUrl = ""

    private var shareThumbUrl = ""

    /**
     * Both are read in onCreate with 0 as the default; priceValue is in hundredths and is divided
     * by 100 for the poster.
     */
    private var itemId = 0L
    private var priceValue = 0L

    /**
     * Chooses the sheet's mode and decides what the code button does in onClick.
     */
    private var shareType = TYPE_POSTER

    /**
     * Written by the thumbnail worker thread and read on the main thread; buildMediaMessage
     * recycles it after one use, so each WeChat share loads it again.
     */
    private var thumbBitmap: Bitmap? = null

    /**
     * Replaced on each poster or card build, and the previous bitmap is recycled first.
     */
    private var qrBitmap: Bitmap? = null

    // Scene waiting for the thumbnail to finish loading; 0 when no share is pending
    private var shareState = 0

    /**
     * Kept so that finish can dismiss the sheet.
     */
    private var shareDialog: ShareSheetDialog? = null

    /**
     * Created during construction on the main thread, so its messages and posted runnables run
     * there; worker threads reach the UI through it.
     */
    @SuppressLint("HandlerLeak")
    private val handler = ShareHandler(this)

    companion object {
        private const val TYPE_UNKNOWN = 1
        private const val SCENE_SESSION = 2
        private const val SCENE_TIMELINE = 3
        private const val EXTRA_FLAG_FOUR = 4
        private const val EXTRA_FLAG_FIVE = 5
        private const val EXTRA_FLAG_SIX = 6
        // Share types are passed in the type extra, and onCreate falls back to TYPE_POSTER when
        // that extra is missing.
        val TYPE_POSTER = 1
        val TYPE_MENU = 2
        val TYPE_CARD = 3
        /** A live room: the link, chat and timeline shares, and a poster with its cover. */
        val TYPE_LIVE = 4

        // The share modes ShareSheetDialog tells apart: "add to my shop" belongs to a product
        // poster only, not to the invite (menu) or shop (card) shares.
        val defaultShareMode get() = TYPE_POSTER
        val goodsMode get() = TYPE_MENU
        val shopMode get() = TYPE_CARD

        private const val inviteHostUrl = "http://invite.example"
        private const val inviteGoodsUrl = "http://invite.example/goodsDetail"
        private const val shopGoodsUrl = "http://store.example/goodsDetail"
        private const val shopkeeperUrl = "http://store.example/shopkeeper"
        private const val inviteTitle = "邀您开启示例商城之旅"
        private const val inviteDesc = "成为示例会员，让您买的多省的多，终身享受会员折扣，更多优惠尽在示例商城。"
        private const val defaultShareTitle = "示例商城"
        private const val defaultShareDesc = "我为你精心挑选了这些宝贝，来看看吧。"

        // Intent extra keys that the builders write and onCreate reads back.
        private const val titleKey = "title"
        private const val descKey = "desc"
        private const val linkKey = "link"
        private const val imageKey = "image"
        private const val thumbKey = "thumb"
        private const val typeKey = "type"
        private const val idKey = "id"
        private const val priceKey = "price"

        // Product share, started for a result; the poster shows desc as its title and price as a
        // formatted amount.
        fun startShare(activity: Activity, title: String?, desc: String?, link: String?, image: String?, thumb: String?, id: Long, price: Long, requestCode: Int) {
            val intent = Intent(activity, ShareActivity::class.java)
            intent.putExtra(titleKey, title)
            intent.putExtra(ShareActivity.descKey, desc)
            intent.putExtra(ShareActivity.linkKey, link)
            intent.putExtra(ShareActivity.imageKey, image)
            intent.putExtra(ShareActivity.thumbKey, thumb)
            intent.putExtra(ShareActivity.idKey, id)
            intent.putExtra(ShareActivity.priceKey, price)
            intent.putExtra(ShareActivity.typeKey, TYPE_POSTER)
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(0, 0)
        }

        fun startInviteShare(activity: Activity, title: String? = ShareActivity.inviteTitle, desc: String? = ShareActivity.inviteDesc) {
            val intent = Intent(activity, ShareActivity::class.java)
            intent.putExtra(ShareActivity.titleKey, title)
            intent.putExtra(ShareActivity.descKey, desc)
            val appVersion = AppGlobals.accessor.getAppVersion()
            val prefix = if (appVersion?.isEmpty() != false) ShareActivity.inviteHostUrl else AppGlobals.accessor.getAppVersion().toString()
            intent.putExtra(ShareActivity.linkKey, prefix + "?inviterId=" + AccountManager.inviteCode + "&fscatId=0")
            intent.putExtra(ShareActivity.typeKey, TYPE_MENU)
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }

        // Follows the same pattern with getDeviceToken(): a non-empty token gets /shopkeeper
        // appended, otherwise shopkeeperUrl is used, and ?shopInviteId= plus the invite code
        // follows.
        fun startShopShare(activity: Activity, title: String? = ShareActivity.defaultShareTitle, desc: String? = ShareActivity.defaultShareDesc) {
            val intent = Intent(activity, ShareActivity::class.java)
            intent.putExtra(ShareActivity.titleKey, title)
            intent.putExtra(ShareActivity.descKey, desc)
            val deviceToken = AppGlobals.accessor.getDeviceToken()
            val prefix = if (deviceToken?.isEmpty() != false) ShareActivity.shopkeeperUrl else AppGlobals.accessor.getDeviceToken() + "/shopkeeper"
            intent.putExtra(ShareActivity.linkKey, prefix + "?shopInviteId=" + AccountManager.inviteCode)
            intent.putExtra(ShareActivity.typeKey, TYPE_CARD)
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }

        // The other forms callers use: buildItemUrl, and product shares started for a result (the
        // last argument is the request code; the poster has no place for a group's end date).
        fun buildShareUrl(invite: Boolean, itemId: Long, fscat: Boolean = false) = buildItemUrl(invite, itemId, fscat)

        fun shareProduct(activity: Activity, title: String?, desc: String?, link: String?, image: String?, thumb: String?, id: Long, price: Long, requestCode: Int) =
                startShare(activity, title, desc, link, image, thumb, id, price, requestCode)

        fun launch(activity: Activity, title: String?, desc: String?, link: String?, image: String?, thumb: String?, id: Long, price: Long, endDate: Long, requestCode: Int) =
                startShare(activity, title, desc, link, image, thumb, id, price, requestCode)

        // The member's own shop, shared from the shop pages.
        fun shareApp(activity: Activity) = startShopShare(activity)

        fun start(activity: Activity) = startShopShare(activity)

        fun buildItemUrl(invite: Boolean, itemId: Long, fscat: Boolean = false): String {
            val prefix: String
            if (invite) {
                val appVersion = AppGlobals.accessor.getAppVersion()
                prefix = if (appVersion != null && appVersion.isNotEmpty()) AppGlobals.accessor.getAppVersion() + "/goodsDetail" else ShareActivity.inviteGoodsUrl
            } else {
                val deviceToken = AppGlobals.accessor.getDeviceToken()
                prefix = if (deviceToken != null && deviceToken.isNotEmpty()) AppGlobals.accessor.getDeviceToken() + "/goodsDetail" else ShareActivity.shopGoodsUrl
            }
            var url = prefix + "?itemId=" + itemId + "&inviterId=" + AccountManager.inviteCode
            if (fscat) {
                url += "&fscatId=0"
            }
            return url
        }
    }

    /** Shares a live room, under the three names the live screens call it by. */
    object ShareLauncher {
        /**
         * The description joins the anchor name, status title and time with spaces and trims the
         * ends, so a null anchor name leaves no leading space. The thumbnail falls back to the
         * cover when there is no avatar, and the link is the getAppVersion() prefix or
         * inviteHostUrl followed by /live with the live and inviter ids.
         */
        fun launch(activity: Activity, name: String?, liveId: Long, cover: String?, anchorAvatar: String?, anchorName: String?, liveStatus: Int, time: String) {
            val intent = Intent(activity, ShareActivity::class.java)
            intent.putExtra(titleKey, name)
            intent.putExtra(descKey, "${anchorName ?: ""} ${LiveStatus.newInstance(liveStatus).title} $time".trim())
            val appVersion = AppGlobals.accessor.getAppVersion()
            val prefix = if (appVersion.isNullOrEmpty()) inviteHostUrl else appVersion
            intent.putExtra(linkKey, "$prefix/live?liveId=$liveId&inviterId=${AccountManager.inviteCode}")
            intent.putExtra(imageKey, cover)
            intent.putExtra(thumbKey, anchorAvatar ?: cover)
            intent.putExtra(typeKey, TYPE_LIVE)
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }

        fun start(activity: Activity, name: String?, liveId: Long, cover: String?, anchorAvatar: String?, anchorName: String?, liveStatus: Int, time: String) =
                launch(activity, name, liveId, cover, anchorAvatar, anchorName, liveStatus, time)

        fun share(activity: Activity, name: String?, liveId: Long, cover: String?, anchorAvatar: String?, anchorName: String?, liveStatus: Int, time: String) =
                launch(activity, name, liveId, cover, anchorAvatar, anchorName, liveStatus, time)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        // The type is read first because both dialog paths below pass it to setShareMode.
        shareType = intent.getIntExtra(typeKey, TYPE_POSTER)
        shareTitle = intent.getStringExtra(titleKey) ?: ""
        shareDesc = intent.getStringExtra(descKey) ?: ""
        shareLink = intent.getStringExtra(linkKey) ?: ""
        shareImageUrl = intent.getStringExtra(imageKey) ?: ""
        shareThumbUrl = intent.getStringExtra(thumbKey) ?: ""
        itemId = intent.getLongExtra(idKey, 0L)
        priceValue = intent.getLongExtra(priceKey, 0L)
        // On API 23 to 32 the sheet waits for the storage permission result, since the poster and
        // card paths write to the public Pictures folder; on other levels it is shown at once.
        if (Build.VERSION.SDK_INT in 23..32) {
            ActivityCompat.requestPermissions(this, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), permissionRequestCode)
        } else {
            shareDialog = ShareSheetDialog(this).setShareMode(shareType).setItemListener(this)
            shareDialog?.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending thumbnail message and recycles both bitmaps; ShareHandler and
        // saveViewAsImage also check isDestroyed for work that still arrives.
        handler.removeMessages(messageWhatUpdate)
        dismissLoading()
        val thumb = thumbBitmap
        if (thumb != null) {
            if (!thumb.isRecycled) {
                thumb.recycle()
            }
            thumbBitmap = null
        }
        val qr = qrBitmap
        if (qr != null) {
            if (!qr.isRecycled) {
                qr.recycle()
            }
            qrBitmap = null
        }
    }

    /**
     * Dismisses the sheet before the activity goes, and turns off the exit animation just as the
     * builders do for the entry.
     */
    override fun finish() {
        shareDialog?.dismiss()
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // 0 is PackageManager.PERMISSION_GRANTED. On an empty result array, as after an
            // interrupted request, all returns true, so the sheet still opens.
            if (grantResults.all { it == 0 }) {
                shareDialog = ShareSheetDialog(this).setShareMode(shareType).setItemListener(this)
                shareDialog?.show()
            } else {
                ToastUtils.showText(this, "无操作权限")
                finish()
            }
        }
    }

    override fun onClick(view: View?) {
        when {
            view?.id == R.id.share_ly_link -> {
                ClipboardHelper.copyToClipboard(this, shareLink)
                ToastUtils.showText(this, "已复制到剪贴板")
                finish()
            }
            view?.id == R.id.share_ly_circle -> {
                // While a thumbnail is loading for either scene, further WeChat taps are ignored,
                // so only one load runs at a time.
                if (shareState == 0) {
                    if (AppGlobals.accessor.getWxApi().isWXAppInstalled) {
                        shareToTimeline()
                    } else {
                        ToastUtils.showText(this, "未安装微信客户端")
                    }
                }
            }
            view?.id == R.id.share_ly_wechat -> {
                if (shareState == 0) {
                    if (AppGlobals.accessor.getWxApi().isWXAppInstalled) {
                        shareToSession()
                    } else {
                        ToastUtils.showText(this, "未安装微信客户端")
                    }
                }
            }
            // Uses itemId from the extras, which is 0 for invite, shop and live shares.
            view?.id == R.id.share_ly_fav -> addItemToCart(itemId)
            view?.id == R.id.share_ly_code -> {
                when {
                    // Live shares reuse the product poster, with the price hidden.
                    shareType == TYPE_POSTER || shareType == TYPE_LIVE -> generatePoster()
                    // The invite shows InviteDialog first, and its dialog_btn leads to
                    // generateCardShare below.
                    shareType == TYPE_MENU -> showShareMenu()
                    shareType == TYPE_CARD -> generateCardShare()
                }
            }
            view?.id == R.id.dialog_btn -> generateCardShare()
            view?.id == R.id.dialog_iv_close -> finish()
        }
    }

    private fun addItemToCart(id: Long) {
        // The activity is closed from onFinished, not from onSuccess.
        MemberCenterApi.holder.getService().addShopItem("itemId" to id).enqueue(object : CommonCallback<Empty>(this@ShareActivity) {
            override fun onSuccess(call: Call<Empty>?, response: Response<Empty>?) {
                ToastUtils.showText(this@ShareActivity, "添加成功")
            }

            override fun onFinished() {
                finish()
            }
        })
    }

    private fun showShareMenu() {
        val dialog = InviteDialog(this)
        dialog.name = AccountManager.account?.nickName ?: ""
        dialog.avatarUrl = AccountManager.account?.avatar ?: ""
        dialog.inviteCode = AccountManager.inviteCode ?: ""
        dialog.qrContent = shareLink
        dialog.setClickListener(this)
        dialog.show()
    }

    /**
     * Builds the poster off screen: the view is inflated with no parent and never attached, so
     * saveViewAsImage measures and lays it out itself. CoverLoadThread fetches the cover and then
     * schedules the capture.
     */
    private fun generatePoster() {
        showLoading("正在生成分享图片")
        val posterView = layoutInflater.inflate(R.layout.layout_share_view, null)
        // Any QR code from an earlier tap is recycled before a new one replaces it.
        val oldQr = qrBitmap
        if (oldQr != null) {
            if (!oldQr.isRecycled) {
                oldQr.recycle()
            }
            qrBitmap = null
        }
        qrBitmap = QrCodeUtil.createQrCode(shareLink)
        posterView?.apply {
            findViewById<TextView>(R.id.share_tv_title).text = shareDesc
            // Prices are in hundredths, so 1999 becomes 19.99f before formatting.
            findViewById<TextView>(R.id.share_tv_price).text = "${PriceFormatter.defaultFormatter.format(priceValue / 100.0f)}"
            if (shareType == TYPE_LIVE) findViewById<TextView>(R.id.share_tv_price).visibility = View.GONE
            CoverLoadThread(posterView, this@ShareActivity).start()
            findViewById<ImageView>(R.id.share_iv_code).setImageBitmap(qrBitmap)
            val avatarUrl = ImageUrls.appendSuffix(AccountManager.account?.avatar, ImageUrls.suffix200)
            val avatarView = findViewById<ImageView>(R.id.share_iv_avatar)
            val avatarOptions = RequestOptions().circleCrop()
            ImageLoader.loadUrlWithOptions(this@ShareActivity, avatarUrl, avatarView, avatarOptions)
            findViewById<TextView>(R.id.share_tv_name).text = AccountManager.account?.nickName
            findViewById<TextView>(R.id.share_tv_id).text = "邀请码：${AccountManager.inviteCode}"
        }
    }

    /**
     * Works like the poster but has no cover download, so the capture is posted directly after
     * 1500 ms. No load completion is awaited, and whatever the avatar view shows by then is what
     * gets captured.
     */
    private fun generateCardShare() {
        showLoading("正在生成分享图片")
        val cardView = layoutInflater.inflate(R.layout.layout_share_card, null)
        val oldQr = qrBitmap
        if (oldQr != null) {
            if (!oldQr.isRecycled) {
                oldQr.recycle()
            }
            qrBitmap = null
        }
        qrBitmap = QrCodeUtil.createQrCode(shareLink)
        cardView?.apply {
            val avatarUrl = ImageUrls.appendSuffix(AccountManager.account?.avatar, ImageUrls.suffix200)
            val avatarView = findViewById<ImageView>(R.id.card_iv_avatar)
            val avatarOptions = RequestOptions().circleCrop()
            ImageLoader.loadUrlWithOptions(this@ShareActivity, avatarUrl, avatarView, avatarOptions)
            findViewById<TextView>(R.id.card_tv_name).text = AccountManager.account?.nickName
            findViewById<TextView>(R.id.card_tv_id).text = "邀请码：${AccountManager.inviteCode}"
            // The card type gets the shop heading, and the invite path through dialog_btn gets the
            // invite heading.
            findViewById<TextView>(R.id.card_tv_title).setText(if (shareType == TYPE_CARD) R.string.wg_share_shop else R.string.wg_share_invite)
            findViewById<ImageView>(R.id.card_iv_code).setImageBitmap(qrBitmap)
            this@ShareActivity.handler.postDelayed(DelayedCaptureTask(cardView, this@ShareActivity), 1500L)
        }
    }

    /**
     * Runs on the main thread from a delayed handler post; the isDestroyed check skips the capture
     * if the activity closed during the 1.5 s wait.
     */
    private fun saveViewAsImage(view: View) {
        if (isDestroyed) return
        val savePath: String
        view.isDrawingCacheEnabled = true
        // Width is fixed to the screen width and height is left unspecified, so the image is as
        // tall as its content; layout is needed because the view was never attached.
        view.measure(View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.buildDrawingCache()
        val cache = view.drawingCache
        val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!picturesDir.exists()) {
            picturesDir.mkdirs()
        }
        // The file is named by the current time in milliseconds, and an existing file with that
        // name is deleted first.
        val file = File(picturesDir, System.currentTimeMillis().toString() + ".png")
        if (file.exists()) {
            file.delete()
        }
        var outStream: FileOutputStream? = null
        try {
            outStream = FileOutputStream(file)
            // PNG is lossless, so the quality value 80 has no effect.
            cache?.compress(Bitmap.CompressFormat.PNG, 80, outStream)
            savePath = file.absolutePath
            // Scanning makes the picture visible in the gallery before WeChat opens, which is
            // where the user picks it.
            scanMediaFile(savePath)
            AppGlobals.accessor.getWxApi().openWXApp()
            ToastUtils.showText(this, "图片保存成功，去分享")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            ToastUtils.showText(this, "图片保存失败")
        } catch (e: IOException) {
            e.printStackTrace()
            ToastUtils.showText(this, "图片保存失败")
        } finally {
            // The finally block always closes the stream, recycles the captured bitmap, hides the
            // loading view and finishes, so a failed save also ends the share.
            if (outStream != null) {
                outStream.flush()
                outStream.close()
            }
            cache?.recycle()
            dismissLoading()
            finish()
        }
    }

    private fun scanMediaFile(path: String) {
        // An empty path skips the scan, and the callback only logs.
        if (TextUtils.isEmpty(path)) {
            return
        }
        MediaScannerConnection.scanFile(applicationContext, arrayOf(path), null, object : MediaScannerConnection.OnScanCompletedListener {
            override fun onScanCompleted(filePath: String?, uri: Uri?) {
                DebugLog.logInfo(TAG, "mediaScan file $filePath was scanned successfully: $uri")
            }
        })
    }

    private fun shareToSession() {
        val message = buildMediaMessage(SCENE_SESSION)
        if (message != null) {
            val request = SendMessageToWX.Req()
            request.message = message
            // In the WeChat SDK request, scene 0 is a chat and scene 1 is the timeline. The
            // activity finishes only when a message was built; otherwise it stays open until
            // ShareHandler calls back in.
            request.scene = 0
            AppGlobals.accessor.getWxApi().sendReq(request)
            finish()
        }
    }

    private fun shareToTimeline() {
        val message = buildMediaMessage(SCENE_TIMELINE)
        if (message != null) {
            val request = SendMessageToWX.Req()
            request.message = message
            request.scene = 1
            AppGlobals.accessor.getWxApi().sendReq(request)
            finish()
        }
    }

    // Returns null while the thumbnail is still loading; the share is retried once it is ready
    private fun buildMediaMessage(scene: Int): WXMediaMessage? {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareLink
        val message = WXMediaMessage(webpage)
        message.title = shareTitle
        message.description = shareDesc
        // The thumbnail is compressed to JPEG at quality 75 and recycled right away, so a second
        // share must load it again.
        val thumb = thumbBitmap
        if (thumb != null) {
            val output = ByteArrayOutputStream()
            thumb.compress(Bitmap.CompressFormat.JPEG, 75, output)
            message.thumbData = output.toByteArray()
            thumb.recycle()
            thumbBitmap = null
            return message
        }
        // Passes the scene along so the handler knows which share to rerun.
        prepareThumbnail(scene)
        return null
    }

    /**
     * shareState is set before the thread starts, so onClick blocks new WeChat taps right away.
     * The worker downloads shareThumbUrl, or, when that is empty, decodes the launcher icon and
     * copies it into a mutable ARGB_8888 bitmap, then signals the main thread through handler.
     */
    private fun prepareThumbnail(state: Int) {
        shareState = state
        object : Thread() {
            override fun run() {
                thumbBitmap = when {
                    shareThumbUrl.isNotEmpty() -> DownloadUtil.loadBitmap(shareThumbUrl)
                    else -> BitmapFactory.decodeResource(AppGlobals.accessor.getAppContext().resources, R.mipmap.ic_launcher).copy(Bitmap.Config.ARGB_8888, true)
                }
                thumbBitmap?.setHasAlpha(true)
                handler.sendEmptyMessage(messageWhatUpdate)
            }
        }.start()
    }

    /**
     * Runs on the main thread. If the activity is gone, the fresh thumbnail is recycled; otherwise
     * the pending scene is retried, finds thumbBitmap set and sends. shareState is cleared in
     * every case except the destroyed one, which reopens the WeChat buttons.
     */
    class ShareHandler(private val activity: ShareActivity) : Handler() {
        override fun handleMessage(message: Message?) {
            if (message?.what == activity.messageWhatUpdate) {
                if (activity.isDestroyed) {
                    activity.thumbBitmap?.recycle()
                    activity.thumbBitmap = null
                    return
                }
                when {
                    // A failed download is not retried: the share would only start another one.
                    activity.thumbBitmap == null -> Unit
                    activity.shareState == SCENE_SESSION -> activity.shareToSession()
                    activity.shareState == SCENE_TIMELINE -> activity.shareToTimeline()
                }
                activity.shareState = 0
            }
        }
    }

    /**
     * Loads the cover on its own thread, sets it through runOnUiThread, then posts the capture
     * 1500 ms later. The cover post is queued first, so the cover is already in place when the
     * capture runs.
     */
    class CoverLoadThread(private val view: View, private val activity: ShareActivity) : Thread() {
        override fun run() {
            val bitmap = ImageLoader.loadBitmap(activity, activity.shareImageUrl)
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    view.findViewById<ImageView>(R.id.share_iv_cover).setImageBitmap(bitmap)
                }
            })
            activity.handler.postDelayed(object : Runnable {
                override fun run() {
                    activity.saveViewAsImage(view)
                }
            }, 1500L)
        }
    }

    /**
     * Posted by generateCardShare to capture the card once its delay has passed.
     */
    class DelayedCaptureTask(private val view: View, private val activity: ShareActivity) : Runnable {
        override fun run() {
            activity.saveViewAsImage(view)
        }
    }
}
