package com.zenletra.fish

/**
 * Log names used by the player code; they log at info level through [DebugLog].
 */
object AppLogger {
    val logger: AppLogger
        get() = this

    fun debug(tag: String, msg: String) = DebugLog.logInfo(tag, msg)

    fun log(tag: String, msg: String) = DebugLog.logInfo(tag, msg)
}

typealias Logger = DebugLog
