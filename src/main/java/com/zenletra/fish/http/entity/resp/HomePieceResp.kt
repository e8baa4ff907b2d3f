/*
 * Holds a nullable list of ItemList groups. Each group is named, has an enable flag, an order
 * number and create and edit times, and carries its PieceInfo contents.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.PieceInfo

class HomePieceResp(val list: List<ItemList>?) {

    class ItemList(
        val createTime: Long,
        val editTime: Long,
        val enable: Boolean,
        val id: Long,
        val name: String,
        val orderNum: Int, val contentList: List<PieceInfo>?
    )

}
