/*
 * Gates the refund screen's chooser behind camera and external-storage permission, using
 * PermissionsDispatcher helpers on RefundApplyActivity. The check calls showChoose right away when
 * both are granted, shows a rationale first when Android asks for one, and otherwise requests
 * them. The activity must pass its permission results to onRequestPermissionsResult, which matches
 * them by REQUEST_CODE. RefundPermissions is the plain object through which both are called.
 */
package com.zenletra.fish.order

import androidx.core.app.ActivityCompat
import com.zenletra.fish.order.refund.RefundApplyActivity
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import java.lang.ref.WeakReference

private val PERMISSIONS = arrayOf(
    android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * The same code is used for requesting and matching results, and results with any other code are
 * ignored.
 */
private val REQUEST_CODE = 4

internal fun RefundApplyActivity.showChooseWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSIONS)) {
        showChoose()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSIONS)) {
        showRationale(RefundPermissionCallback(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE)
    }
}

internal fun RefundApplyActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CODE -> {
            // The chooser opens only if every requested permission was granted.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showChoose()
            } else {
                // Android shows no rationale after "don't ask again", so that case gets its own
                // message.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSIONS)) {
                    showNeverAskAgain()
                } else {
                    showDenied()
                }
            }
        }
    }
}

/**
 * Holds the activity weakly so a pending rationale does not keep it alive; once the activity is
 * gone, proceed and cancel do nothing.
 */
private class RefundPermissionCallback(target: RefundApplyActivity) : PermissionRequest {
    private val activityRef: WeakReference<RefundApplyActivity> = WeakReference(target)

    override fun proceed() {
        val target: RefundApplyActivity = activityRef.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_CODE)
    }

    override fun cancel() {
        val target: RefundApplyActivity = activityRef.get() ?: return
        target.showDenied()
    }

}

/**
 * The names RefundApplyActivity reaches the permission check and its result handler by.
 */
object RefundPermissions {
    /**
     * Call this instead of showChoose so that the permissions are checked first.
     */
    fun openPickerWithPermissionCheck(target: RefundApplyActivity) = target.showChooseWithPermissionCheck()

    fun onRequestPermissionsResult(target: RefundApplyActivity, requestCode: Int, grantResults: IntArray) =
        target.onRequestPermissionsResult(requestCode, grantResults)
}
