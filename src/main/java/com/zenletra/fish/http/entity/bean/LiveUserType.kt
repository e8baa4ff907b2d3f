/*
 * Lists three user roles, each pairing a numeric type with a title.
 */
package com.zenletra.fish.http.entity.bean

enum class LiveUserType(val type: Int, val title: String) {

    NORMAL(0, "普通观看者"), // 普通观看者
    PUSHER(1, "主播"), // 主播
    MANAGER(2, "管理员"), // 管理员
    ;
}
