package com.zenletra.fish.seller.shop

import androidx.core.app.ActivityCompat
import com.zenletra.fish.app.BaseActivity
import permissions.dispatcher.PermissionUtils

/**
 * Checks the camera and storage permissions before the shop home opens the cover picker.
 */
object ShopCoverHelper {

    private val REQUEST_CODE = BaseActivity.nextRequestCode()
    private val PERMISSIONS =
        arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")

    fun pickCover(activity: ShopHomeActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, *PERMISSIONS)) {
            activity.openImagePicker()
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)
        }
    }

    /**
     * Only acts on this helper's own request code.
     */
    fun onPermissionsResult(activity: ShopHomeActivity, requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            activity.openImagePicker()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *PERMISSIONS)) {
            // No rationale to show any more means the user chose "never ask again".
            activity.showPermissionDialog()
        } else {
            activity.showPermissionToast()
        }
    }
}
