package com.zenletra.fish.seller.publish

import androidx.core.app.ActivityCompat
import com.zenletra.fish.app.BaseActivity
import permissions.dispatcher.PermissionUtils

/**
 * Checks the camera and storage permissions before the detail screen opens the image picker.
 */
object ImagePermissionHelper {

    private val REQUEST_CODE = BaseActivity.nextRequestCode()
    private val PERMISSIONS =
        arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")

    fun openImagePickerWithCheck(activity: PublishProdDetailActivity) {
        if (PermissionUtils.hasSelfPermissions(activity, *PERMISSIONS)) {
            activity.openImagePicker()
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)
        }
    }

    /**
     * Only acts on this helper's own request code.
     */
    fun onRequestPermissionsResult(activity: PublishProdDetailActivity, requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            activity.openImagePicker()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *PERMISSIONS)) {
            // No rationale to show any more means the user chose "never ask again".
            activity.showPermissionDialog()
        } else {
            activity.showCameraPermissionToast()
        }
    }
}
