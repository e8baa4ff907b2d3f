// Stand-in for qiniu's PLVideoSaveListener (the PLDroidShortVideo SDK, not served and needing
// native codecs): how a transcode ends, success with the output path, failure with an error code
// (see PLErrorCode), or cancellation, and its progress.
package com.qiniu.pili.droid.shortvideo

interface PLVideoSaveListener {
    fun onSaveVideoSuccess(filePath: String?)

    fun onSaveVideoFailed(errorCode: Int)

    fun onSaveVideoCanceled()

    fun onProgressUpdate(percentage: Float)
}
