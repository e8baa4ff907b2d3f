package com.zenletra.fish.mine

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_ALBUM = 1
private val PERMISSION_TO_ALBUM =
    arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")

private fun AuthActivity.toAlbum() = openPicker()

/**
 * The functions below under the facade name AuthActivity calls them by.
 */
object AuthAlbumWithPermissions {
    fun toAlbumWithPermissionCheck(target: AuthActivity) = target.toAlbumWithPermissionCheck()

    fun onRequestPermissionsResult(target: AuthActivity, requestCode: Int, grantResults: IntArray) =
        target.onRequestPermissionsResult(requestCode, grantResults)
}

/**
 * No rationale step here: if either permission is missing the system dialog is requested at once.
 */
fun AuthActivity.toAlbumWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_TO_ALBUM)) {
        toAlbum()
    } else {
        ActivityCompat.requestPermissions(
            this,
            PERMISSION_TO_ALBUM,
            REQUEST_ALBUM
        )
    }
}

/**
 * Only acts on REQUEST_ALBUM; other codes fall through to the empty branch.
 */
fun AuthActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_ALBUM -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                toAlbum()
            } else {
                // No rationale to show any more means the user chose "never ask again"
                if (!PermissionUtils.shouldShowRequestPermissionRationale(
                        this,
                        *PERMISSION_TO_ALBUM
                    )
                ) {
                    // After "never ask again" a notice is shown instead of the plain denial.
                    showPermissionDeniedNotice()
                } else {
                    showPermissionDenied()
                }
            }
        }
        else -> {
        }
    }
}
