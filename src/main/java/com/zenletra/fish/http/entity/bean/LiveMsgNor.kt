/*
 * A chat message whose userType and forbidden flag can change after creation.
 */
package com.zenletra.fish.http.entity.bean

class LiveMsgNor(
    val sender: String,
    val faceUrl: String,
    val txMsg: String,
    val timestamp: Long,
    var userType: Int,
    val userId: Long = 0
){
    var isForbidden: Boolean = false//是否被禁言
}
