/*
 * Holds one message type with its count, which can be changed after construction.
 */
package com.zenletra.fish.http.entity.bean

class MsgCount (
        val msgType: String,
        var msgCount: Int
)
