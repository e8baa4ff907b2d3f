// Stand-in for Matisse's com.zhihu.matisse.Matisse (com.zhihu.android:matisse, not served): the entry
// of the image picker. Instead of Matisse's own grid, a pick goes to the system's content picker
// (ACTION_GET_CONTENT, see SelectionCreator.forResult). The result Intent is read as with Matisse:
// obtainResult gives the picked content Uris, obtainPathResult local file paths (a content Uri is
// copied into the app's cache, since callers read, compress and upload files).
package com.zhihu.matisse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.lang.ref.WeakReference

class Matisse private constructor(activity: Activity) {

    private val activityRef = WeakReference(activity)

    val activity: Activity?
        get() = activityRef.get()

    fun choose(mimeTypes: Set<MimeType>): SelectionCreator = SelectionCreator(this, mimeTypes)

    companion object {

        private var appContext: Context? = null

        /** The most pictures the pick in progress may return (its maxSelectable). */
        internal var maxSelectable = Int.MAX_VALUE

        @JvmStatic
        fun from(activity: Activity): Matisse {
            appContext = activity.applicationContext
            return Matisse(activity)
        }

        /** The picked items, at most maxSelectable of them. */
        @JvmStatic
        fun obtainResult(data: Intent): List<Uri> {
            val uris = ArrayList<Uri>()
            val clip = data.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) {
                    clip.getItemAt(i).uri?.let { uris.add(it) }
                }
            } else {
                data.data?.let { uris.add(it) }
            }
            return uris.take(maxSelectable)
        }

        /** The picked items as local file paths; items that can't be read are left out. */
        @JvmStatic
        fun obtainPathResult(data: Intent): List<String> = obtainResult(data).mapNotNull { toPath(it) }

        /** obtainPathResult for a result that may carry no Intent: null when nothing was picked. */
        @JvmStatic
        @JvmName("obtainPathResultOrNull")
        fun obtainPathResult(data: Intent?): List<String>? = data?.let { obtainPathResult(it) }?.takeIf { it.isNotEmpty() }

        private fun toPath(uri: Uri): String? {
            if (uri.scheme == null || uri.scheme == "file") {
                return uri.path
            }
            val context = appContext ?: return null
            val dir = File(context.cacheDir, "matisse")
            dir.mkdirs()
            val file = File(dir, "${Integer.toHexString(uri.toString().hashCode())}_${displayName(context, uri)}")
            return try {
                val input = context.contentResolver.openInputStream(uri) ?: return null
                input.use { src -> file.outputStream().use { src.copyTo(it) } }
                file.absolutePath
            } catch (e: Exception) {
                null
            }
        }

        private fun displayName(context: Context, uri: Uri): String {
            try {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst() && !it.isNull(0)) {
                        return it.getString(0).replace('/', '_')
                    }
                }
            } catch (e: Exception) {
            }
            return (uri.lastPathSegment ?: "image").substringAfterLast('/').replace(':', '_')
        }
    }
}
