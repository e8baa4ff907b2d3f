/*
 * Holds one category node with its level, display order, enabled flag and parent id (pid).
 */
package com.zenletra.fish.http.entity.bean

class CategoryInfo (
        val createTime: Long,
        val editTime: Long,
        val enabled: Boolean,
        val id: Long,
        val level: Int,
        val name: String,
        val orderNum: Int,
        val pid: Long)
