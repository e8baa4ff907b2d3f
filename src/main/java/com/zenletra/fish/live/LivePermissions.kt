package com.zenletra.fish.live

import android.Manifest
import android.app.Activity
import androidx.core.app.ActivityCompat
import com.zenletra.common.widget.ToastHelper
import com.zenletra.fish.app.BaseActivity
import permissions.dispatcher.PermissionUtils

/**
 * Camera and microphone, for broadcasting.
 */
private val PUSH_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

/**
 * Camera and storage, for picking or taking a picture.
 */
private val PICK_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

private val PUSH_REQUEST_CODE = BaseActivity.nextRequestCode()
private val PICK_REQUEST_CODE = BaseActivity.nextRequestCode()

/**
 * Runs action once all permissions are granted, asking for them first if needed; the activity
 * hands the answer to the helper's result function.
 */
private fun Activity.withPermissions(permissions: Array<String>, requestCode: Int, action: () -> Unit) {
    if (PermissionUtils.hasSelfPermissions(this, *permissions)) {
        action()
    } else {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }
}

/**
 * Starts broadcasting a reserved live from its detail page, once camera and microphone are
 * granted.
 */
object LiveStarter {
    fun start(activity: LiveDetailActivity) {
        activity.withPermissions(PUSH_PERMISSIONS, PUSH_REQUEST_CODE) { activity.openLivePush() }
    }

    fun onPermissionsResult(activity: LiveDetailActivity, requestCode: Int, grantResults: IntArray) {
        if (requestCode != PUSH_REQUEST_CODE) return
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            activity.openLivePush()
        } else {
            ToastHelper.show(activity, "无法获取相机和麦克风权限, 请去系统设置中打开权限")
        }
    }
}

/**
 * The create-live page's permission checks: camera and microphone before creating (the live may
 * start at once), camera and storage before picking the cover.
 */
object LiveApplyPermissions {
    fun submitLiveWithPermissionCheck(activity: LiveApplyActivity) {
        activity.withPermissions(PUSH_PERMISSIONS, PUSH_REQUEST_CODE) { activity.submitLive() }
    }

    fun openImagePickerWithPermissionCheck(activity: LiveApplyActivity) {
        activity.withPermissions(PICK_PERMISSIONS, PICK_REQUEST_CODE) { activity.openImagePicker() }
    }

    fun onRequestPermissionsResult(activity: LiveApplyActivity, requestCode: Int, grantResults: IntArray) {
        val granted = PermissionUtils.verifyPermissions(*grantResults)
        when (requestCode) {
            PUSH_REQUEST_CODE -> if (granted) activity.submitLive()
                    else ToastHelper.show(activity, "无法获取相机和麦克风权限, 请去系统设置中打开权限")
            PICK_REQUEST_CODE -> if (granted) activity.openImagePicker()
                    else ToastHelper.show(activity, "无法获取相机和存储权限, 请去系统设置中打开权限")
        }
    }
}

/**
 * The report page's check before picking a proof picture. A denial shows a toast, or the settings
 * dialog once the user has chosen not to be asked again.
 */
object PermissionHelper {
    fun openImagePickerWithPermissionCheck(activity: LiveReportActivity) {
        activity.withPermissions(PICK_PERMISSIONS, PICK_REQUEST_CODE) { activity.openImagePicker() }
    }

    fun onRequestPermissionsResult(activity: LiveReportActivity, requestCode: Int, grantResults: IntArray) {
        if (requestCode != PICK_REQUEST_CODE) return
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            activity.openImagePicker()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *PICK_PERMISSIONS)) {
            activity.showPermissionDialog()
        } else {
            activity.showPermissionToast()
        }
    }
}
