/*
 * Drives the update prompt that HomeActivity shows when the backend's release entry offers a newer
 * version. release() rewrites that shared entry before the activity is built, so the prompt reads
 * the new values. Choosing the optional update queues a DownloadManager request and keeps its id
 * in the cache prefs. A download-complete broadcast then makes DownloadReceiver start an install
 * view intent. With a forced update, the dialog's other button exits, finishing the activity and
 * killing the process.
 */
package com.zenletra.fish.account

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Process
import android.widget.TextView
import com.zenletra.fish.AppPrefs
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.home.HomeActivity
import com.zenletra.fish.update.DownloadReceiver
import com.zenletra.stub.CoreRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

class UpdateTest : AppTest() {

    /**
     * These values reach the dialog: 3 * 1024 * 1024 bytes is shown as 3.00 MB, after the
     * description and a line break.
     */
    private fun release(force: Boolean) = (backend.extras["release"] as CoreRoutes.Release).apply {
        version = "99.0"
        forceUpdate = force
        size = 3 * 1024 * 1024
        installUrl = "http://127.0.0.1:18080/app-99.apk"
        updateDescription = "修复了一些问题"
    }

    @Test
    fun appUpdate() {
        release(force = false)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The system's download service, as on a phone.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.providers.downloads"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.providers.downloads" }
        })
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent()).setup().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("修复了一些问题\n软件大小:3.00 MB", dialog.findViewById<TextView>(R.id.dialog_message).text.toString())
        assertEquals("以后再说", dialog.findViewById<TextView>(R.id.dialog_btn_left).text.toString())

        dialog.findViewById<TextView>(R.id.dialog_btn_right).performClick()
        val manager = home.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The id the screen stored under the download key is the one DownloadManager issued, so
        // the request can be looked up by it.
        val id = AppPrefs.getSharedPrefs(AppPrefs.cachePrefName)!!.getLong(AppPrefs.downloadIdKey, -1)
        assertEquals("http://127.0.0.1:18080/app-99.apk", shadowOf(shadowOf(manager).getRequest(id)).uri.toString())

        // The system reports the finished download; the receiver hands the apk to the installer.
        DownloadReceiver().onReceive(app, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Started activities are taken in order until the first ACTION_VIEW one, and earlier ones
        // are skipped. The sequence ends when nextStartedActivity returns null, and first then
        // fails.
        val install = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.data.toString().endsWith("/app-99.apk"))
    }

    @Test
    fun forcedUpdateOffersOnlyExit() {
        release(force = true)
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent()).setup().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // Back does not close it: the only way past is updating or leaving the app.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        val exit = dialog.findViewById<TextView>(R.id.dialog_btn_left)
        assertEquals("退出", exit.text.toString())
        exit.performClick()
        assertTrue(home.isFinishing)
        // Exit both finishes the activity and kills this process, as the shadow records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
