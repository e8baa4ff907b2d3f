/*
 * Pairs each admin-change status code with its display title.
 */
package com.zenletra.fish.http.entity.bean

enum class LiveManagerEventType(val status: Long, val title: String) {
    TYPE_DELETE(0, "管理员被撤"), //管理员被撤
    TYPE_ADD(1, "新增管理员"); //新增管理员
}
