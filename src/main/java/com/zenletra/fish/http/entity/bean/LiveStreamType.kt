/*
 * Lists four stream states, each pairing a numeric code with a title.
 */
package com.zenletra.fish.http.entity.bean

enum class LiveStreamType(val status: Int, val title: String) {

    TYPE_ACTIVE(0, "活跃"),
    TYPE_FORBIDDEN(1, "禁播"),
    TYPE_NOT_ACTIVE(2, "非活跃、主播不在线"), // 非活跃
    TYPE_END(3, "结束"); // 直播结束

}
