/*
 * Hosts a bridge-enabled WebView screen that loads the URL and title passed through open, and lets
 * the page call into the app through ScrollWebView's JsListener for routing, sharing, account
 * data, coupon claims, resource downloads and status bar height. A `fullscreen=1` query parameter
 * on the current URL decides whether the navigation bar shows and whether the web content sits
 * below it. That check runs on create and again at each page start. WebClient hands bridge URLs to
 * the bridge library, opens non-http links in other apps and loads http ones in place, while
 * ChromeClient handles progress, titles, alerts and file choosing. File choosing and downloads
 * first pass a runtime storage-permission check, then run through Matisse or a background thread,
 * and their results come back through onActivityResult or a delayed post on the main-thread
 * handler.
 */
package com.zenletra.fish.home

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.common.widget.ToastUtils
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.CommonCallback
import com.zenletra.fish.CouponApi
import com.zenletra.fish.DebugLog
import com.zenletra.fish.DpConverter
import com.zenletra.fish.R
import com.zenletra.fish.WGRouter
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.app.BaseActivity
import com.zenletra.fish.http.entity.resp.CouponAddResp
import com.zenletra.fish.mine.AccountManager
import com.zenletra.fish.share.ShareActivity
import com.zenletra.fish.util.ClipboardHelper
import com.zenletra.fish.util.DownloadUtil
import com.zenletra.fish.util.GlideImageLoader
import com.zenletra.fish.util.ImageUrls
import com.zenletra.fish.util.UnicornHelper
import com.zenletra.fish.widget.ScrollWebView
import com.zenletra.network.AppConfig
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import kotlinx.android.synthetic.main.activity_h5.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

@RuntimePermissions
class H5Activity : BaseActivity(), View.OnClickListener {
    private val tag = "H5Activity"
    /**
     * Kept apart from requestCode so a share result can never be mistaken for a file-chooser
     * result in onActivityResult.
     */
    private val shareRequestCode: Int = BaseActivity.nextRequestCode()

    private var requestCode: Int = BaseActivity.nextRequestCode()
    private var dialog: WGDialog? = null
    /**
     * The pending WebView file-chooser callback. It is set by onShowFileChooser and must be
     * answered once, with a file or with null, and then cleared so the page can ask again.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    private var url: String = ""
    private var title: String = ""
    /**
     * The pixel height of the navigation bar plus the status bar, used as the top margin of the
     * WebView and progress bar when the page is not fullscreen.
     */
    private var navigationHeight: Int = 0
    private val gson: Gson = Gson()

    /**
     * Created during construction on the main thread, so it posts to the main looper. That lets
     * the download thread hand its finishing dialog back to the UI.
     */
    private val handler = android.os.Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5)
        // open always puts both extras, and they are read into non-null fields. The title defaults
        // to "", which lets page titles fill the bar later.
        url = intent.getStringExtra(WGRouter.KEY_URL)
        title = intent.getStringExtra(WGRouter.KEY_TITLE)
        // Must run before initViews, because applyNavigationStyle reads the fullscreen flag set
        // here.
        parseFullscreen(url)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        h5_webview.onResume()
    }

    override fun onPause() {
        super.onPause()
        h5_webview.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending post from downloadPictures so its dialog cannot appear after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
        dialog?.dismiss()
        h5_webview.clearCache(true)
        h5_webview.destroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The parameter shadows the field, so `this.requestCode` is needed to match results from
        // chooseFile.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                val result = Matisse.obtainPathResult(data)
                if (result != null && result[0] != null) {
                    // Matisse returns a file path, which is wrapped as a file Uri because the
                    // WebView callback takes Uris.
                    fileCallback?.onReceiveValue(arrayOf(Uri.fromFile(File(result[0]))))
                    fileCallback = null
                }
            }
            // Reached on cancel or an empty result. Answering null tells the page nothing was
            // chosen. After a success the callback is already null, so this does nothing.
            fileCallback?.onReceiveValue(null)
            fileCallback = null
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the grant results to the generated dispatcher, which runs the pending
        // @NeedsPermission method once access is granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onBackPressed() {
        // Back walks the WebView history first and closes the activity only when there is no
        // earlier page.
        if (h5_webview.canGoBack()) {
            h5_webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.navigation_iv_left) {
            onBackPressed()
        } else if (v?.id == R.id.navigation_iv_right) {
        } else if (v?.id == R.id.h5_ly_call) {
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:000-0000-0000")
            intent.data = data
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        } else if (v?.id == R.id.h5_ly_service) {
            UnicornHelper.openServiceActivity(this)
        }
    }

    private fun initViews() {
        // For example, a 48 px navigation dimension plus a 72 px status bar gives 120 px.
        navigationHeight = (resources.getDimension(R.dimen.wg_navigation_height) + getStatusBarHeight()).toInt()
        if (!title.isEmpty()) {
            navigation_title.text = title
        }
        adjustTitle(h5_title, navigation_rl)
        navigation_iv_left.setOnClickListener(this)
        navigation_iv_right.setOnClickListener(this)
        applyNavigationStyle()

        h5_webview.webViewClient = WebClient(h5_webview)
        h5_webview.webChromeClient = ChromeClient()
        // Each handler receives the page's payload as a JSON string. Parse errors are caught, so a
        // bad payload does nothing.
        h5_webview.jsListener = (object : ScrollWebView.JsListener {
            override fun onEvent(data: String) {
                DebugLog.logInfo(tag, "onJump: $data")
                if (!data.isEmpty()) {
                    try {
                        val json = JSONObject(data)
                        // The page sends `{"page": ...}`, and that value is handed to the app
                        // router as is.
                        WGRouter.openUri(this@H5Activity, json.optString("page"))
                    } catch (exception: JSONException) {
                    }

                }
            }

            override fun onMessage(data: String) {
                DebugLog.logInfo(tag, "onShare: $data")
                if (!data.isEmpty()) {
                    try {
                        val json = JSONObject(data)
                        val itemId = json.optLong("itemId")
                        // optString already returns "" for a missing key, so img and link are
                        // never null here.
                        val img = json.optString("img").orEmpty()
                        var link = json.optString("link").orEmpty()
                        if (link.isEmpty()) {
                            // With no link, a product URL is built from itemId. A missing itemId
                            // gives 0 from optLong.
                            link = ShareActivity.buildItemUrl(false, itemId)
                        }
                        // The same image is sent in two sizes, one with suffix1080 and one with
                        // suffix200, for the large and thumbnail share images.
                        ShareActivity.startShare(this@H5Activity, json.optString("title"), json.optString("desc"),
                                link, ImageUrls.appendSuffix(img, ImageUrls.suffix1080), ImageUrls.appendSuffix(img, ImageUrls.suffix200),
                                itemId, json.optLong("price"), shareRequestCode)
                    } catch (exception: JSONException) {
                        exception.printStackTrace()
                    }

                }
            }

            override fun onCallback(function: CallBackFunction) {
                // The host of the page currently shown, not of the page that first loaded. It is
                // null for a blank or schemeless URL.
                val pageHost = Uri.parse(h5_webview.url ?: "").host
                // Only the app's own pages, on the H5 host or the backend's, get the account.
                if (pageHost == null || (pageHost != Uri.parse(baseUrl).host && pageHost != Uri.parse(AppConfig.baseUrl).host)) {
                    // Returning without calling function means the page's callback never fires. It
                    // gets no reply, not even an empty one.
                    return
                }
                val userInfo = gson.toJson(AccountManager.account)
                DebugLog.logInfo(tag, "userInfo: $userInfo")
                function.onCallBack(userInfo)
            }

            override fun onMessageWithCallback(data: String, function: CallBackFunction) {
                DebugLog.logInfo(tag, "getCoupon: $data")
                if (!data.isEmpty()) {
                    try {
                        val json = JSONObject(data)
                        // A missing id is sent as 0. The server's reply only appears as a toast,
                        // and function is not answered from requestCoupon.
                        requestCoupon(json.optLong("id"), function)
                    } catch (exception: JSONException) {
                    }

                }
            }

            override fun onRequest(data: String) {
                DebugLog.logInfo(tag, "onPicDownload: $data")
                if (!data.isEmpty()) {
                    try {
                        val json = JSONObject(data)
                        val picUrls = json.optJSONArray("picUrls")
                        val videoUrl = json.optJSONArray("videoUrl")
                        // The text is copied before any download starts, which is why the
                        // finishing dialog can say it is on the clipboard.
                        ClipboardHelper.copyToClipboard(this@H5Activity, json.optString("content"))
                        // videoUrl wins when both arrays are present, and both kinds go through
                        // the same downloader.
                        if (videoUrl != null) {
                            this@H5Activity.downloadPicturesWithPermissionCheck(videoUrl)
                        } else if (picUrls != null) {
                            this@H5Activity.downloadPicturesWithPermissionCheck(picUrls)
                        }
                    } catch (exception: JSONException) {
                    }

                }
            }

            override fun onCallbackAck(function: CallBackFunction) {
                // The page gets the status bar height in pixels as a decimal string, for example
                // "72". It can use this to pad its own header in fullscreen mode.
                function.onCallBack(getStatusBarHeight().toString())
            }
        })
        val settings = h5_webview.getSettings()
        // Runs once per activity, so the marker is appended to the default user agent only once.
        settings.userAgentString = settings.userAgentString + "_in2_"
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        // Pages always load from the network and never from the WebView cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting exists only from Lollipop on, so older devices keep the
            // WebView default.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        h5_webview.loadUrl(url)
        updateHelpBar(url)
    }

    /**
     * Only the initial URL is checked. Later in-page navigation does not show or hide the help
     * bar.
     */
    private fun updateHelpBar(url: String) {
        var marginBottom = 0
        if (url.contains(faqUrl)) {
            h5_ly_help.visibility = View.VISIBLE
            h5_ly_call.setOnClickListener(this)
            h5_ly_service.setOnClickListener(this)
            // The bottom margin is 44 + 10 + 10 = 64 dp, so the bottom of the WebView is not
            // covered by the help bar.
            marginBottom = DpConverter.dpToPx(44 + 10 + 10, this)
        } else {
            h5_ly_help.visibility = View.GONE
        }
        val params = h5_webview.layoutParams as RelativeLayout.LayoutParams
        params.bottomMargin = marginBottom
        h5_webview.layoutParams = params

    }

    private fun applyNavigationStyle() {
        // In fullscreen, the page draws under a transparent bar that shows only a white back
        // arrow. Otherwise the content starts below the bar's full height.
        if (fullscreen) {
            var layoutParams = h5_webview.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = 0
            h5_webview.layoutParams = layoutParams
            layoutParams = h5_progress.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = 0
            h5_progress.layoutParams = layoutParams
            navigation_iv_left.setImageResource(R.drawable.ic_nav_back_white)
            navigation_title.alpha = 0.0f
            navigation_iv_trans.alpha = 0.0f
            navigation_iv_line.alpha = 0.0f
        } else {
            var layoutParams = h5_webview.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = navigationHeight
            h5_webview.layoutParams = layoutParams
            layoutParams = h5_progress.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = navigationHeight
            h5_progress.layoutParams = layoutParams
            navigation_iv_left.setImageResource(R.drawable.ic_nav_back)
            navigation_title.alpha = 1.0f
            navigation_iv_trans.alpha = 1.0f
            navigation_iv_line.alpha = 1.0f
        }
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun downloadPictures(urls: JSONArray) {
        showLoading("正在下载资源")
        // Downloads run one after another on a plain thread so the UI thread does not block. The
        // UI work happens afterwards through handler.
        Thread {
            val count = urls.length()
            for (i in 0 until count) {
                // Empty entries are skipped. A file name is then taken from the URL's last path
                // segment.
                val url = urls.getString(i) ?: ""
                if (url.isEmpty()) {
                    continue
                }
                val slashIndex = url.lastIndexOf("/")
                // For example, ".../a/b/photo.jpg" gives "photo.jpg". Any query string after the
                // name stays in the file name.
                val name = url.substring(slashIndex + 1)
                val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                if (!directory.exists()) {
                    directory.mkdirs()
                }
                val saveFile = File(directory, name)
                if (saveFile.exists()) {
                    // Removing an older file of the same name first means the download writes a
                    // fresh copy.
                    saveFile.delete()
                }
                // Only names ending in "png" or "jpg" count as images. A ".jpeg" or a video goes
                // through as a generic file.
                val mediaType = if (name.endsWith("png") || name.endsWith("jpg")) DownloadUtil.typeImage else DownloadUtil.typeFile
                val success = DownloadUtil.download(url, saveFile, mediaType)
                if (success) {
                    // Only successful downloads are scanned, so failed files are not added to the
                    // media index.
                    scanFile(saveFile.absolutePath)
                }
            }

            // Posted 500 ms after the last download, on the main thread. The finishing and
            // destroyed checks stop the dialog from appearing on a dead activity.
            handler.postDelayed({
                if (isFinishing || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed)) {
                    return@postDelayed
                }
                dismissLoading()
                val dialog = WGDialog(this)
                dialog.setMessage("图片已经下载到手机，文案已复制到剪贴板")
                dialog.setLeftText("取消")
                dialog.setRightText("去微信分享")
                dialog.setButtonListener(WGDialog.Item.RIGHT, object : SwitchCallbacks.OnToggleListener {
                    override fun onToggle(position: Int, isChecked: Boolean) {
                        // The right button opens the wxApi app only when it is installed.
                        // Otherwise the click does nothing.
                        if (AppGlobals.wxApi.isWXAppInstalled) {
                            AppGlobals.wxApi.openWXApp()
                        }
                    }
                })
                dialog.show()
            }, 500)
        }.start()
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun chooseFile() {
        // Opens a single-image picker with camera capture. The result comes back to
        // onActivityResult under requestCode.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .maxSelectable(1)
                .imageEngine(GlideImageLoader())
                .capture(true)
                .captureStrategy(CaptureStrategy(false, "com.zenletra.fish.fileProvider"))
                .theme(R.style.Matisse_wgFish)
                .forResult(requestCode)
    }

    fun onStoragePermissionDenied() {
        // Cancels the pending file choice with null, so the page's input is not left waiting.
        fileCallback?.onReceiveValue(null)
        fileCallback = null
    }

    private fun scanFile(path: String) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        // Asks the system media scanner to index the new file so gallery apps can see it.
        // MediaScanListener only logs the outcome.
        MediaScannerConnection.scanFile(applicationContext, arrayOf(path), null, MediaScanListener)
    }

    private fun requestCoupon(couponId: Long, function: CallBackFunction) {
        CouponApi.api().addMemberCoupon(Pair("couponId", couponId))
                .enqueue(object : CommonCallback<CouponAddResp>(this@H5Activity) {
                    override fun onSuccess(call: Call<CouponAddResp>?, response: Response<CouponAddResp>?) {
                        // A null response or body is ignored. Otherwise the server message is
                        // shown as a toast.
                        response?.body()?.let {
                            ToastUtils.showText(this@H5Activity, it.message)
                        }
                    }
                })
    }

    private inner class WebClient(webView: BridgeWebView) : BridgeWebViewClient(webView) {

        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            // The super call lets BridgeWebViewClient see the URL. Its return value is ignored,
            // and true is always returned because handleUrlLoading does the loading itself.
            super.shouldOverrideUrlLoading(view, url)
            if (url != null) {
                handleUrlLoading(url, view)
            }
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
            if (request?.url == null) {
                return true
            }
            var reqString = ""
            try {
                // Decoding is only used for the prefix check below. If it fails, reqString stays
                // "" and the URL is treated as an ordinary link.
                reqString = URLDecoder.decode(request.url.toString(), "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            if (reqString.startsWith("yy://return/") || reqString.startsWith("yy://")) {
                // Bridge message URLs go to the library's string handler, which delivers them to
                // the registered JsListener handlers.
                return super.shouldOverrideUrlLoading(view, request.url.toString())
            }
            handleUrlLoading(request.url.toString(), view)
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            h5_progress.visibility = View.VISIBLE
            navigation_iv_right.visibility = View.GONE
            DebugLog.logInfo(tag, "onPageStarted url:" + url)
            // Re-parsed on every page start, so moving from a `fullscreen=1` page to one without
            // it brings the navigation bar back.
            parseFullscreen(url)
            applyNavigationStyle()
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            h5_progress.visibility = View.GONE
            // A title passed in by the caller takes priority over the page's own title.
            if (title.isEmpty()) {
                navigation_title.text = view.title
            }
        }

        private fun handleUrlLoading(url: String, view: WebView?) {
            DebugLog.logInfo(tag, "handleUrlLoading url:" + url)
            // non-http schemes are handed to whichever app can open them
            if (!url.startsWith("http") && !url.startsWith("https")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    if (intent.resolveActivity(this@H5Activity.packageManager) != null) {
                        startActivity(intent)
                    }
                } catch (exception: Exception) {
                }

            } else {
                // http and https links are loaded in this same WebView, so they stay in its back
                // history.
                view?.loadUrl(url)
            }
        }
    }

    private inner class ChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            h5_progress.progress = newProgress
        }

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            // Kept in the field so onDestroy can dismiss it. A later alert replaces the reference.
            dialog = WGDialog(this@H5Activity)
            dialog?.setMessage(message)
            dialog?.setRightText("确定")
            dialog?.setButtonListener(WGDialog.Item.RIGHT, object : SwitchCallbacks.OnToggleListener {
                override fun onToggle(position: Int, isChecked: Boolean) {
                    // The page's script waits on the alert until the result is confirmed here or
                    // cancelled below.
                    result?.confirm()
                }
            })
            dialog?.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(dialog: DialogInterface?) {
                    result?.cancel()
                }
            })
            dialog?.show()
            // Returning true tells the WebView the app shows the alert itself.
            return true
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            if (this@H5Activity.title.isEmpty()) {
                navigation_title.text = title
            }
        }

        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            // Stored until onActivityResult or onStoragePermissionDenied answers it.
            fileCallback = filePathCallback
            this@H5Activity.chooseFileWithPermissionCheck()
            // Returning true promises the WebView that filePathCallback will be answered later.
            return true
        }
    }

    private  fun parseFullscreen(url:String){
        // The page counts as fullscreen only when the parameter is exactly "1". For example,
        // "?fullscreen=1" gives true, while "?fullscreen=true" or no parameter gives false.
        fullscreen = try {
            Uri.parse(url).run {
                "1" == this.getQueryParameter(fullscreenParam)
            }
        }catch (e:java.lang.Exception){ false }

    }

    private var fullscreen:Boolean = false

    private val fullscreenParam = "fullscreen"


    companion object {
        private val baseUrl = "http://api.shop.example"
        /**
         * Renames the property getter on the JVM so it does not clash with the getAgreementUrl()
         * function below, which would otherwise share its signature.
         */
        @get:JvmName("agreementUrlValue")
        val agreementUrl = "$baseUrl/htdocs/h5/agreementfish.html"
        val selfShopUrl = "$baseUrl/htdocs/h5/selfShop.html"
        val supplierInfoUrl = "$baseUrl/htdocs/h5/supplierInfo.html?itemId="
        val activeUrl = "$baseUrl/htdocs/h5/active.html?activityId="
        /**
         * updateHelpBar checks the current URL against this, with a substring match.
         */
        private val faqUrl ="$baseUrl/htdocs/h5/faq.html"
        private val businessListUrl = "$baseUrl/htdocs/h5/businessList.html"
        val materialCircleUrl = "$baseUrl/htdocs/h5/appWebView/materialCircle.html"
        /**
         * The query parameter makes this page open without the navigation bar, through
         * parseFullscreen.
         */
        val rankingListUrl ="$baseUrl/htdocs/h5/appWebView/rankingList.html?fullscreen=1"

        private val descriptionMethod = "getDescription"
        val shareInfoMethod = "getShareInfo"
        val ticketMethod = "getTicket"
        val urlToMethod = "getUrlTo"
        val userInfoMethod = "getUserInfo"
        val statusBarMethod = "getStatusBar"
        val materialPicMethod = "getMaterialPic"

        // The bridge handler names, under the names ScrollWebView registers them by.
        val messageKey get() = shareInfoMethod
        /**
         * For example, a page call to "getUrlTo" arrives at onEvent, and one to "getTicket"
         * arrives at onMessageWithCallback.
         */
        val eventKey get() = urlToMethod
        val callbackKey get() = userInfoMethod
        val messageWithCallbackKey get() = ticketMethod
        val requestKey get() = materialPicMethod
        val callbackAckKey get() = statusBarMethod

        // The other forms callers use for agreementUrl and open.
        fun getAgreementUrl() = agreementUrl

        /** The "ask a friend" page of a product; the product id is appended. */
        fun getAskFriendUrl() = "$baseUrl/htdocs/h5/askFriend.html?itemId="
        /**
         * Same as open, for callers that use the start name.
         */
        fun start(activity: Activity, url: String, title: String = "") = open(activity, url, title)

        /**
         * Launches this screen with the URL and title as the extras that onCreate reads back. An
         * empty title lets the page's own title be shown.
         */
        fun open(activity: Activity, url: String, title: String = "") {
            Intent(activity, H5Activity::class.java).apply {
                putExtra(WGRouter.KEY_URL, url)
                putExtra(WGRouter.KEY_TITLE, title)
                activity.startActivity(this)
            }
        }
    }

    /**
     * A stateless listener shared by all scans, so it holds no reference to the activity.
     */
    private object MediaScanListener : MediaScannerConnection.OnScanCompletedListener {
        override fun onScanCompleted(path: String?, uri: Uri?) {
            DebugLog.logInfo("ProductionActivity", "mediaScan file $path was scanned successfully: $uri")
        }
    }
}
