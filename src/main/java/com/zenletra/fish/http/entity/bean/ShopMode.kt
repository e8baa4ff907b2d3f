/*
 * Describes one shop display style, with its item limits and search options, plus view state that
 * is set after construction.
 */
package com.zenletra.fish.http.entity.bean

class ShopMode(
    val id: Long?,
    val styleId: Long,
    val buttonText: String?,
    val editItem: Boolean,
    val hasBanner: Boolean,
    val maxItemNum: Int,
    val minItemNum: Int,
    val searchList: ArrayList<ShopPool>?,
    val style: String,
    val styleName: String,
    val styleType: String,
    val styleUrl: String,
    val tagUrl: String?,
    val searchType: String?
) {
    /**
     * These body fields are not constructor parameters, so each instance starts with these
     * defaults.
     */
    var display = true
    var isFirst = false
    val mid: Long? = null
    var orderNum: Int? = null
    var name: String? = null
    var url: String? = null
    var showController = false
}
