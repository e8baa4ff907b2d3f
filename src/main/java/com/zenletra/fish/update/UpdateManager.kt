/*
 * Process-wide singleton that runs the in-app update flow. `checkUpdate` asks the server and, when
 * an update exists, `showUpdateDialog` builds the dialog. Its update button checks that the
 * download manager is enabled and storage permission is granted before calling `startDownload`.
 * `startDownload` enqueues the download and saves its id for `DownloadReceiver` to match. The
 * activity, dialog and button are kept between these calls until `release()`.
 */
package com.zenletra.fish.update

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zenletra.common.widget.SwitchCallbacks
import com.zenletra.common.widget.WGDialog
import com.zenletra.fish.AppInitApi
import com.zenletra.fish.AppPrefs
import com.zenletra.fish.app.AppGlobals
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.http.entity.bean.UpdateInfo
import com.zenletra.fish.util.DownloadUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DecimalFormat

class UpdateManager private constructor() {
    private var activity: Activity? = null
    private var dialog: WGDialog? = null
    private var updateInfo: UpdateInfo? = null
    private var updateButton: TextView? = null
    /**
     * Set when the user declines an optional update.
     */
    private var skipped: Boolean = false
    private val downloadsPackage = "com.android.providers.downloads"

    fun checkUpdate(activity: Activity) {
        val versionName = AppGlobals.getVersionName()
        val params = LinkedHashMap<String, Any>()
        params["version"] = versionName
        params["appType"] = 1
        AppInitApi.getApi().checkUpdate(params).enqueue(object : Callback<UpdateInfo?> {
            override fun onResponse(call: Call<UpdateInfo?>?, response: Response<UpdateInfo?>?) {
                val info: UpdateInfo? = response?.body()
                // A null body, a response without an update or a network failure all end silently,
                // with no dialog.
                if ((info != null) && info.hasUpdate) {
                    showUpdateDialog(activity, info)
                }
            }

            override fun onFailure(call: Call<UpdateInfo?>?, t: Throwable?) {}
        })
    }

    fun showUpdateDialog(activity: Activity, info: UpdateInfo) {
        this.activity = activity
        updateInfo = info
        val dp = DecimalFormat("0.00")
        // Bytes become megabytes with two decimals, e.g. 5242880 gives "5.00 MB".
        val size = dp.format(info.size / 1024.0 / 1024.0) + " MB"
        dialog = WGDialog(activity).also { d ->
            d.setTitle("软件升级")
            d.setMessage(info.updateDescription + "\n软件大小:" + size)
            d.setRightText("现在升级")
            // A forced update cannot be cancelled; its left button exits the app through
            // `ForceExitListener`.
            if (info.forceUpdate) {
                d.setCancelable(false)
                d.setLeftText("退出")
                d.setButtonListener(WGDialog.Item.LEFT, ForceExitListener())
            } else {
                d.setCancelable(true)
                d.setLeftText("以后再说")
                d.setButtonListener(WGDialog.Item.LEFT, object : SwitchCallbacks.OnToggleListener {
                    override fun onToggle(type: Int, switcher: Boolean) {
                        skipped = true
                    }
                })
            }
            updateButton = d.getRightButton()
            updateButton?.setOnClickListener(View.OnClickListener {
                val downloadManager = DownloadUtil.isDownloadManagerEnabled(activity)
                if (downloadManager) {
                    // Without permission this only requests it and returns, so this tap starts no
                    // download.
                    if (!checkStoragePermission()) return@OnClickListener
                    startDownload()
                } else {
                    DownloadUtil.showDisabledDialog(activity, "软件升级")
                }
            })
            d.show()
        }
    }

    fun startDownload() {
        // A forced update keeps the dialog open with a disabled, relabelled button so it cannot be
        // enqueued twice; an optional one just closes the dialog.
        if (updateInfo != null && updateInfo!!.forceUpdate) {
            updateButton?.isEnabled = false
            updateButton?.text = "正在下载中"
        } else {
            dialog?.dismiss()
        }
        val url = updateInfo?.installUrl ?: ""
        // An empty install URL stops here, after the dialog has already changed.
        if (TextUtils.isEmpty(url)) return
        if (activity != null) {
            // The saved id is what `DownloadReceiver` compares against on completion, and `commit`
            // writes it synchronously.
            val downloadId = DownloadUtil.enqueueDownload(activity!!, url)
            AppPrefs.getEditor(AppPrefs.cachePrefName)
                ?.putLong(AppPrefs.downloadIdKey, downloadId)
                ?.commit()
        }
    }

    /**
     * Drops the dialog and activity so the singleton no longer holds them after the host goes
     * away.
     */
    fun release() {
        clearDialog()
        activity = null
    }

    /**
     * 确保有存储权限
     */
    private fun checkStoragePermission(): Boolean {
        if (activity != null) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    HomeActivity.getStoragePermissionRequestCode()
                )
                return false
            } else {
                return true
            }
        }
        // With no activity held, it reports no permission, so no download starts.
        return false
    }

    private fun clearDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
        updateButton = null
    }

    companion object {
        /**
         * Created on first request; the synchronized getter keeps concurrent callers on one
         * instance.
         */
        private var instance: UpdateManager? = null
        @Synchronized
        fun getInstance(): UpdateManager? {
            if (instance == null) {
                instance = UpdateManager()
            }
            return instance
        }

        /**
         * Same as `getInstance`, which creates the instance when absent.
         */
        fun getInstanceOrNull() = getInstance()
    }
}
