// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePusher (LiteAVSDK_Professional; its native
// libraries can't load here): pushes the camera to an RTMP address. Here a push publishes the
// stream name in this process (see StreamServer) and reports the events LiteAV reports: 1001
// connected and 1002 push begin on success, -1301 camera failure without a preview, -1313 for an
// address that is not a push URL. There is no camera: a snapshot is a blank picture of the
// preview's size.
package com.tencent.rtmp

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.tencent.rtmp.ui.TXCloudVideoView

class TXLivePusher(context: Context) {

    interface ITXSnapshotListener {
        fun onSnapshot(bmp: Bitmap)
    }

    private var config: TXLivePushConfig? = null
    private var listener: ITXLivePushListener? = null
    private var preview: TXCloudVideoView? = null
    private var stream: String? = null
    private var paused = false

    var videoQuality = 0
        private set
    var frontCamera = true
        private set

    /** The last values given to setBeautyFilter: style, level, whitening, ruddy. */
    var beautyFilter = intArrayOf(0, 0, 0, 0)
        private set

    val isPushing: Boolean
        get() = stream != null

    fun setConfig(config: TXLivePushConfig?) {
        this.config = config
    }

    fun setVideoQuality(quality: Int, adjustBitrate: Boolean, adjustResolution: Boolean) {
        videoQuality = quality
    }

    fun startCameraPreview(view: TXCloudVideoView?) {
        preview = view
    }

    fun stopCameraPreview(clearLastFrame: Boolean) {
        preview = null
    }

    fun setPushListener(listener: ITXLivePushListener?) {
        this.listener = listener
    }

    fun startPusher(url: String?): Int {
        val name = StreamServer.streamName(url)
        if (name == null || !url!!.startsWith("rtmp://")) {
            event(-1313)
            return -1
        }
        if (preview == null) {
            event(-1301)
            return -1
        }
        stream?.let { StreamServer.unpublish(it) }
        stream = name
        paused = false
        StreamServer.publish(name)
        event(1001)
        event(1002)
        return 0
    }

    fun stopPusher() {
        stream?.let { StreamServer.unpublish(it) }
        stream = null
    }

    fun pausePusher() {
        paused = true
    }

    fun resumePusher() {
        paused = false
    }

    fun isPaused() = paused

    fun switchCamera() {
        frontCamera = !frontCamera
    }

    fun setBeautyFilter(style: Int, beautyLevel: Int, whiteningLevel: Int, ruddyLevel: Int): Boolean {
        beautyFilter = intArrayOf(style, beautyLevel, whiteningLevel, ruddyLevel)
        return true
    }

    fun snapshot(listener: ITXSnapshotListener?) {
        val view = preview ?: return
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        StreamServer.main.post { listener?.onSnapshot(bitmap) }
    }

    private fun event(code: Int) {
        StreamServer.main.post { listener?.onPushEvent(code, Bundle()) }
    }
}
