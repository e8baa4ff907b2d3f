// Stand-in for qiniu's PLErrorCode (the PLDroidShortVideo SDK, not served): the error codes a
// transcode reports through PLVideoSaveListener.onSaveVideoFailed.
package com.qiniu.pili.droid.shortvideo

object PLErrorCode {
    const val ERROR_NO_VIDEO_TRACK = 13
    const val ERROR_SRC_DST_SAME_FILE_PATH = 14
    const val ERROR_LOW_MEMORY = 15
    const val ERROR_UNKNOWN = -1
}
