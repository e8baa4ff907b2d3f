/*
 * Holds one saved product entry: item id, name, icon, prices, a mid value and its times.
 */
package com.zenletra.fish.http.entity.bean

class ProdCollectionInfo(
        val createTime: Long,
        val editTime: Long,
        val id: Long,
        val itemIcon: String,
        val itemId: Long,
        val itemName: String,
        val itemPrice: Long,
        val marketPrice: Long,
        val mid: Long
)
