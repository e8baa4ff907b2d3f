package com.zenletra.fish.mine

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils
import java.lang.ref.WeakReference

/**
 * The same code is used to request and to match the result; it has to differ from other request
 * codes this activity uses.
 */
private const val REQUEST_SHOW_CHOOSE = 0
private val PERMISSION_SHOW_CHOOSE =
    arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * Already granted leads straight to showChoose; a prior denial with rationale shows showRationale,
 * whose proceed and cancel continue the flow; otherwise the system dialog is shown.
 */
fun AccountActivity.showChooseWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOW_CHOOSE)) {
        showChoose()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(
                this,
                *PERMISSION_SHOW_CHOOSE
            )
        ) {
            showRationale(AccountShowChoosePermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(
                this,
                PERMISSION_SHOW_CHOOSE,
                REQUEST_SHOW_CHOOSE
            )
        }
    }
}

/**
 * Only acts on REQUEST_SHOW_CHOOSE; any other request code is ignored.
 */
fun AccountActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOW_CHOOSE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showChoose()
            } else {
                // No rationale to show any more means the user chose "never ask again"
                if (!PermissionUtils.shouldShowRequestPermissionRationale(
                        this,
                        *PERMISSION_SHOW_CHOOSE
                    )
                ) {
                    showNeverAskAgain()
                } else {
                    showPermissionDenied()
                }
            }
        }
        else -> {
        }
    }
}

private class AccountShowChoosePermissionRequest(target: AccountActivity) :
    PermissionRequest {

    /**
     * Held weakly so a pending rationale does not keep a finished activity alive; once it is gone,
     * proceed and cancel do nothing.
     */
    private val weakTarget: WeakReference<AccountActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(
            target,
            PERMISSION_SHOW_CHOOSE,
            REQUEST_SHOW_CHOOSE
        )
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showPermissionDenied()
    }

}
