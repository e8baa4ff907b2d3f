package com.zenletra.fish.util

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.common.widget.WGDialog
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads: the app update through the system DownloadManager, pictures and files for H5 pages
 * and share thumbnails straight over HTTP.
 */
object DownloadUtil {
    private const val downloadsPackage = "com.android.providers.downloads"
    private const val apkMimeType = "application/vnd.android.package-archive"

    /** Accept types for download(). */
    const val typeImage = "image/*"
    const val typeFile = "*/*"

    private val client = OkHttpClient()

    /**
     * False when the user has disabled the system download service.
     */
    fun isDownloadManagerEnabled(context: Context): Boolean {
        return try {
            val state = context.packageManager.getApplicationEnabledSetting(downloadsPackage)
            !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
        } catch (e: IllegalArgumentException) {
            // The package is not installed under this name.
            false
        }
    }

    /**
     * Tells the user the download service is off; the right button opens its settings page.
     */
    fun showDisabledDialog(activity: Activity, title: String) {
        val dialog = WGDialog(activity)
        dialog.setTitle(title)
        dialog.setMessage("系统下载服务已被禁用，请在设置中启用“下载管理程序”后重试")
        dialog.setLeftText("取消")
        dialog.setRightText("去设置")
        dialog.setButtonListener(WGDialog.Item.RIGHT, SwitchCallbacks.OnToggleListener { _, _ ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:$downloadsPackage")
            activity.startActivity(intent)
        })
        dialog.show()
    }

    /**
     * Queues the apk download with a notification and returns its DownloadManager id. The file
     * goes to the app's external Download folder under the url's last segment.
     */
    fun enqueueDownload(activity: Activity, url: String): Long {
        val name = url.substringAfterLast('/').substringBefore('?')
        val request = DownloadManager.Request(Uri.parse(url))
        request.setTitle(name)
        request.setMimeType(apkMimeType)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, name)
        val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        return downloadManager.enqueue(request)
    }

    /**
     * Fetches url into file on the calling thread; true when the whole body was written.
     */
    fun download(url: String, file: File, mediaType: String): Boolean {
        val request = Request.Builder().url(url).header("Accept", mediaType).build()
        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    return false
                }
                file.outputStream().use { out -> body.byteStream().copyTo(out) }
                true
            }
        } catch (e: IOException) {
            // A download cut off halfway leaves no partial file behind.
            file.delete()
            false
        }
    }

    /**
     * Fetches and decodes a picture on the calling thread; null when it cannot be loaded.
     */
    fun loadBitmap(url: String): Bitmap? {
        val request = Request.Builder().url(url).build()
        return try {
            client.newCall(request).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) null else BitmapFactory.decodeStream(body.byteStream())
            }
        } catch (e: IOException) {
            null
        }
    }
}
