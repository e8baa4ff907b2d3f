/*
 * Describes one shop: its name, avatar, introduction, link, ids and timestamps.
 */
package com.zenletra.fish.http.entity.bean

class ShopInfo(
    val avatarUrl: String?,
    val createTime: Long,
    val editTime: Long,
    val id: Long,
    val introduction: String?,
    val mid: Long,
    val name: String,
    val shopUrl: String?,
)
