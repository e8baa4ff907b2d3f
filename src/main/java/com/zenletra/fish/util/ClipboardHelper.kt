package com.zenletra.fish.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Puts plain text on the system clipboard.
 */
object ClipboardHelper {
    /**
     * Returns false when the clipboard service is not available, true once the text is set.
     */
    fun copyToClipboard(context: Context, text: String?): Boolean {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return false
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        return true
    }

    fun copy(context: Context, text: String?) = copyToClipboard(context, text)
}

typealias ClipboardUtil = ClipboardHelper
