/*
 * Chat message with the same fields as LiveMsgNor, all read-only.
 */
package com.zenletra.fish.http.entity.bean

class LiveMsgSys(
    val sender: String,
    val faceUrl: String,
    val txMsg: String,
    val timestamp: Long,
    val userType: Int,
    val userId: Long = 0
)
