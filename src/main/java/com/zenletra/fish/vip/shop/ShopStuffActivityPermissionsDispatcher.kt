package com.zenletra.fish.vip.shop

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Permission checks before the material editor opens the picture or video picker: with the
 * permissions granted the picker opens at once, otherwise the system asks for them (and the user
 * taps again once they are granted, since the editor does not handle the permission result).
 */
object ShopStuffActivityPermissionsDispatcher {

    private const val REQUEST_IMAGE_PICKER = 21
    private const val REQUEST_VIDEO_PICKER = 22

    // A picture may also be taken with the camera; a video is only picked from storage.
    private val PERMISSION_IMAGE_PICKER = arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
    private val PERMISSION_VIDEO_PICKER = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

    fun openImagePickerWithPermissionCheck(target: ShopStuffActivity, requestCode: Int) {
        if (PermissionUtils.hasSelfPermissions(target, *PERMISSION_IMAGE_PICKER)) {
            target.openImagePicker(requestCode)
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_IMAGE_PICKER, REQUEST_IMAGE_PICKER)
        }
    }

    fun openVideoPickerWithPermissionCheck(target: ShopStuffActivity, requestCode: Int) {
        if (PermissionUtils.hasSelfPermissions(target, *PERMISSION_VIDEO_PICKER)) {
            target.openVideoPicker(requestCode)
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_VIDEO_PICKER, REQUEST_VIDEO_PICKER)
        }
    }
}
