/*
 * Wraps android.util.Log so that info, warning and error messages reach logcat only after
 * setDebugEnabled(true); the flag is static and starts false, and e is a short form of logError.
 */
package com.zenletra.fish

import android.util.Log

class DebugLog {
    companion object {
        private var debugEnabled = false

        fun setDebugEnabled(debugEnabled: Boolean) {
            this.debugEnabled = debugEnabled
        }

        fun logInfo(tag: String, msg: String) {
            if (debugEnabled) {
                Log.i(tag, msg)
            }
        }

        fun logWarn(tag: String, msg: String) {
            if (debugEnabled) {
                Log.w(tag, msg)
            }
        }

        fun logError(tag: String, msg: String) {
            if (debugEnabled) {
                Log.e(tag, msg)
            }
        }

        fun e(tag: String, msg: String) = logError(tag, msg)
    }
}
