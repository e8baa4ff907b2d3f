/*
 * Bundles module ids, each paired with an integer orderNum, in one list.
 */
package com.zenletra.fish.http.entity.req

class ModuleSortReq(
    val shopModeSortParam: MutableList<ModuleSort>
) {
    class ModuleSort(
        val id: Long,
        val orderNum: Int
    )
}
