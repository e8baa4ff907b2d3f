package com.zenletra.fish.util

import android.content.Context
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener

/**
 * Re-encodes a picked video at a lower bitrate before upload, through qiniu's short-video
 * transcoder, keeping the source's width and height.
 */
object VideoCompressor {

    /** Target bitrates in bits per second, lowest first. */
    private val QUALITIES = intArrayOf(1000 * 1000, 2000 * 1000, 4000 * 1000)

    fun qualities(): IntArray = QUALITIES

    /**
     * Starts the transcode of src into dst; the listener hears how it ends. False means it could not
     * start (the caller then uploads the original).
     */
    fun compress(context: Context, src: String, dst: String, quality: Int, listener: PLVideoSaveListener): Boolean {
        val transcoder = PLShortVideoTranscoder(context, src, dst)
        // A source already below the target bitrate is kept at its own bitrate.
        val bitrate = if (transcoder.srcBitrate in 1 until quality) transcoder.srcBitrate else quality
        return transcoder.transcode(transcoder.srcWidth, transcoder.srcHeight, bitrate, listener)
    }
}
