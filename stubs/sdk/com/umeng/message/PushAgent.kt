// Stand-in for Umeng push's PushAgent (com.umeng.umsdk:push): the served SDK's classes fail
// bytecode verification on the desktop JVM under Robolectric. Keeps the aliases the app sets, per
// type, and answers each call through its callback.
package com.umeng.message

import android.content.Context

class PushAgent private constructor() {

    /** Alias type to alias. */
    val aliases = HashMap<String, String>()

    fun setAlias(alias: String, type: String, callback: UTrack.ICallBack?) {
        aliases[type] = alias
        callback?.onMessage(true, "alias set")
    }

    fun deleteAlias(alias: String, type: String, callback: UTrack.ICallBack?) {
        val removed = aliases[type] == alias && aliases.remove(type) != null
        callback?.onMessage(removed, if (removed) "alias deleted" else "no such alias")
    }

    companion object {
        private val instance = PushAgent()

        fun getInstance(context: Context?): PushAgent = instance
    }
}
