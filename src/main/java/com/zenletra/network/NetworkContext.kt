package com.zenletra.network

/**
 * Server time in milliseconds, as kept by AppConfig from response timestamps.
 */
object NetworkContext {
    val ServerTimeHolder: com.zenletra.network.ServerTimeHolder
        get() = com.zenletra.network.ServerTimeHolder

    fun getServerTime(): Long = AppConfig.serverTime
}

object ServerTimeHolder {
    fun serverTime(): Long = AppConfig.serverTime

    fun currentTime() = serverTime()
}
