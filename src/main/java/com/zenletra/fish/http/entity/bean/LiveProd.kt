/*
 * Product shown in a live room; server fields are read-only, while the display flags below are
 * mutable.
 */
package com.zenletra.fish.http.entity.bean

/**
 * Only the four flags in the body can change after construction.
 */
class LiveProd(
    val id: Long,
    val name: String,
    val itemUrl: String,
    val itemType: String,
    val createTime: Long,
    val marketPrice: Long,
    val memberPrice: Long,
    val showPrice: Long,
    val costPrice: Long,
    val sellNum: Int,
    val promotionType: String?,
    val enabled: Boolean, //false则为失效商品
    val shelfTime: Long,
    val statusName: String?,
    val storageNum: Int,
    val hasCoupon: Boolean
) {
    /**
     * 是否为主播或管理员
     */
    var isAnchorOrManager: Boolean = false
    /***是否为推荐商品**/
    var isRecommendItem: Boolean = false
    /**
     * Starts true; the other display flags start false.
     */
    var isOnSale: Boolean = true

    var isReplay: Boolean = false
    var isSelected: Boolean = false
}
