/*
 * Logs the result of the push alias call made by AccountManager; it changes no state.
 */
package com.zenletra.fish.mine

import com.umeng.message.UTrack
import com.zenletra.fish.DebugLog

object AliasLogCallback : UTrack.ICallBack {
    override fun onMessage(isSuccess: Boolean, message: String?) {
        DebugLog.logInfo("User", "umeng setAlias isSuccess: $isSuccess, $message")
    }
}
