/*
 * Wraps a pending picture download as a permission request: proceed asks the system again for the
 * download permissions, grant runs the download on the activity, and cancel does nothing.
 */
package com.zenletra.fish.home

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import org.json.JSONArray
import permissions.dispatcher.GrantableRequest

internal class DownloadPermissionRequest(target: H5Activity, urls: JSONArray) : GrantableRequest {
    private val targetRef = WeakReference(target)
    private val urls = urls
    override fun proceed() {
        targetRef.get()?.let {
            ActivityCompat.requestPermissions(it, getDownloadPermissions(), getDownloadRequestCode())
        }
    }

    override fun cancel() {}

    override fun grant() {
        targetRef.get()?.downloadPictures(urls)
    }
}
