/*
 * Lists info kinds with Long codes, where code 0 is the all-kinds entry.
 */
package com.zenletra.fish.http.entity.bean

enum class LivingInfoType(val status: Long, val title: String) {

    TYPE_ALL(0, "全部"),
    TYPE_NOTICE(1, "公告"), // 公告
    TYPE_INFO_CARD(2, "信息卡"), // 信息卡
    TYPE_HOT_PROD(3, "推荐商品"), // 推荐商品

}
