/*
 * Gates the H5 activity's picture download and file choosing behind runtime permission checks.
 * Each action runs at once when its permissions are held; otherwise the permissions are requested
 * with that action's own request code. A download waiting on the user is kept in the file-wide
 * pendingRequest, which the result handler grants on success and clears either way. File choosing
 * keeps no state and calls onStoragePermissionDenied when refused.
 */
package com.zenletra.fish.home

import androidx.core.app.ActivityCompat
import org.json.JSONArray
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

/**
 * Permission requests for H5 Activity.
 */

private val CHOOSE_FILE_REQUEST_CODE = 2
private val DOWNLOAD_REQUEST_CODE = 3
private val CHOOSE_FILE_PERMISSIONS = arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
private val DOWNLOAD_PERMISSIONS = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
/**
 * Shared by every H5Activity; a second download requested before the first answer arrives replaces
 * the first one.
 */
private var pendingRequest: GrantableRequest? = null

fun getDownloadRequestCode() = DOWNLOAD_REQUEST_CODE

fun getDownloadPermissions() = DOWNLOAD_PERMISSIONS

fun H5Activity.startDownloadWithPermissionCheck(urls: JSONArray) {
    if (PermissionUtils.hasSelfPermissions(this, *DOWNLOAD_PERMISSIONS)) {
        downloadPictures(urls)
    } else {
        pendingRequest = DownloadPermissionRequest(this, urls)
        ActivityCompat.requestPermissions(this, DOWNLOAD_PERMISSIONS, DOWNLOAD_REQUEST_CODE)
    }
}

fun H5Activity.downloadPicturesWithPermissionCheck(urls: JSONArray) = startDownloadWithPermissionCheck(urls)

private fun H5Activity.pickImages() = chooseFile()

fun H5Activity.chooseFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *CHOOSE_FILE_PERMISSIONS)) {
        pickImages()
    } else {
        ActivityCompat.requestPermissions(this, CHOOSE_FILE_PERMISSIONS, CHOOSE_FILE_REQUEST_CODE)
    }
}

/**
 * Being an extension, this runs only when the activity forwards its permission result here. Other
 * request codes are ignored.
 */
fun H5Activity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        DOWNLOAD_REQUEST_CODE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                pendingRequest?.apply { grant() }
            }
            pendingRequest = null
        }
        CHOOSE_FILE_REQUEST_CODE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                pickImages()
            } else {
                onStoragePermissionDenied()
            }
        }
    }
}
