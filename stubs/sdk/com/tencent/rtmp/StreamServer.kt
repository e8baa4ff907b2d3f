// Part of the Tencent LiteAV stand-in (com.tencent.rtmp, whose native libraries can't load here):
// the streams pushed in this process, by stream name, so that players of the same stream learn
// when it starts and stops. A stream's name is the last path segment of its push or play URL
// without query or extension: rtmp://push.host/live/s42?sign=x and http://play.host/live/s42.flv
// are both "s42".
package com.tencent.rtmp

import android.os.Handler
import android.os.Looper

internal object StreamServer {

    private val live = HashSet<String>()
    private val players = ArrayList<TXLivePlayer>()
    val main = Handler(Looper.getMainLooper())

    fun streamName(url: String?): String? {
        if (url.isNullOrEmpty() || !url.contains("://")) return null
        val name = url.substringBefore('?').substringAfterLast('/').substringBeforeLast('.')
        return name.ifEmpty { null }
    }

    @Synchronized
    fun isLive(name: String?) = name != null && live.contains(name)

    @Synchronized
    fun publish(name: String) {
        live.add(name)
        players.filter { it.waitingFor(name) }.forEach { it.streamStarted() }
    }

    @Synchronized
    fun unpublish(name: String) {
        live.remove(name)
        players.filter { it.playing(name) }.forEach { it.streamStopped() }
    }

    @Synchronized
    fun attach(player: TXLivePlayer) {
        if (!players.contains(player)) players.add(player)
    }

    @Synchronized
    fun detach(player: TXLivePlayer) {
        players.remove(player)
    }
}
