/*
 * On a download-complete broadcast it checks the finished download's id against the one saved in
 * the cache preferences by `UpdateManager.startDownload`. If the id matches, it looks up the local
 * file path through `DownloadManager` and launches the package installer on it. All other
 * downloads, and completions with no saved id, are ignored.
 */
package com.zenletra.fish.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.zenletra.fish.AppPrefs
import java.io.File

class DownloadReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
            // A missing extra gives -1, while the saved value defaults to 0, so the two defaults
            // never match.
            val downLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            val prefs = AppPrefs.getSharedPrefs(AppPrefs.cachePrefName)
            val downloadId = prefs?.getLong(AppPrefs.downloadIdKey, 0)
            val downLoadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            // If the preferences are null, `downloadId` is null and this comparison is false;
            // saved 42 with broadcast 42 installs, while 43 is ignored.
            if (downloadId == downLoadId) {
                val path = queryDownloadPath(downLoadManager, downLoadId)
                if (!TextUtils.isEmpty(path)) {
                    installApk(context, path)
                }
            }
        }
    }

    /**
     * Returns "" when the cursor is null, has no row or holds no URI, and the caller then skips
     * installing.
     */
    private fun queryDownloadPath(downloadManager: DownloadManager, downloadId: Long): String {
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        var path = ""
        val c = downloadManager.query(query)
        if (c != null) {
            if (c.moveToFirst()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                    if (uriString != null) {
                        path = Uri.parse(uriString).path ?: ""
                    }
                } else {
                    // Before N, the local filename column is preferred when the cursor has it,
                    // with the URI as fallback.
                    val filename = DownloadManager.COLUMN_LOCAL_FILENAME
                    if (filename.isEmpty() || c.getColumnIndex(filename) < 0) {
                        val uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        if (uriString != null) {
                            path = Uri.parse(uriString).path ?: ""
                        }
                    } else {
                        path = c.getString(c.getColumnIndex(filename))
                    }
                }
            }
            // The cursor is closed whether or not a row was found.
            if (!c.isClosed) c.close()
        }
        return path
    }

    private fun installApk(context: Context, path: String) {
        val apkFile = File(path)
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // `NEW_TASK` is needed because a receiver's context is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            val uriForFile = FileProvider.getUriForFile(context, "com.zenletra.fish.fileProvider", apkFile)
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive")
        } else {
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

}
