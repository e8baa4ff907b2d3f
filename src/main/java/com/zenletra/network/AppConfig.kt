/*
 * Holds process-wide settings that the network layer reads; each lateinit field must be assigned
 * before its first read.
 */
package com.zenletra.network

object AppConfig {

    lateinit var baseUrl: String
    lateinit var deviceId: String
    lateinit var channel: String
    lateinit var version: String

    lateinit var params: RequestParams

    var isDebug: Boolean = false

    private var timeOffset: Long = 0L

    /**
     * Only the offset is stored: setting 1,000,500 while the local clock reads 1,000,000 saves
     * 500, so later reads return local time plus 500.
     */
    @get:Synchronized
    var serverTime: Long
        get() = timeOffset + System.currentTimeMillis()
        set(value) {
            val offset = value - System.currentTimeMillis()
            synchronized(this) {
                timeOffset = offset
            }
        }

}
