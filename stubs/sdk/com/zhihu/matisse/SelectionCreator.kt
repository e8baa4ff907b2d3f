// Stand-in for Matisse's com.zhihu.matisse.SelectionCreator (com.zhihu.android:matisse, not served):
// the settings of one pick, then forResult starts it. The system's content picker replaces Matisse's
// grid, so the settings that only shape that grid (countable badges, single media type, theme, image
// engine, in-grid camera and its capture strategy) are kept and not used; the MIME types and
// maxSelectable are.
package com.zhihu.matisse

import android.content.Intent
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

class SelectionCreator internal constructor(private val matisse: Matisse, private val mimeTypes: Set<MimeType>) {

    private var countable = false
    private var capture = false
    private var maxSelectable = 1
    private var showSingleMediaType = false
    private var themeId = 0
    private var imageEngine: ImageEngine? = null
    private var captureStrategy: CaptureStrategy? = null

    fun countable(countable: Boolean) = apply { this.countable = countable }

    fun capture(enable: Boolean) = apply { capture = enable }

    fun maxSelectable(maxSelectable: Int) = apply { this.maxSelectable = maxSelectable }

    fun showSingleMediaType(showSingleMediaType: Boolean) = apply { this.showSingleMediaType = showSingleMediaType }

    fun theme(themeId: Int) = apply { this.themeId = themeId }

    fun imageEngine(imageEngine: ImageEngine) = apply { this.imageEngine = imageEngine }

    fun captureStrategy(captureStrategy: CaptureStrategy) = apply { this.captureStrategy = captureStrategy }

    /** Opens the picker; the pick comes back to the activity's onActivityResult with requestCode. */
    fun forResult(requestCode: Int) {
        val activity = matisse.activity ?: return
        val types = mimeTypes.map { it.mimeType }
        val intent = Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(if (types.all { it.startsWith("image/") }) "image/*" else "*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
        Matisse.maxSelectable = maxSelectable
        activity.startActivityForResult(intent, requestCode)
    }
}
