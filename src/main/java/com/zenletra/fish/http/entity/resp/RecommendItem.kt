package com.zenletra.fish.http.entity.resp

/** 直播间展示推荐商品 */
class RecommendItem(
    var costPrice: Int,
    var createTime: Long,
    var enabled: Boolean,
    var id: Long,
    var itemType: String?,
    var itemUrl: String?,
    var marketPrice: Long,
    var memberPrice: Long,
    var name: String?,
    var promotionType: String?,
    var sellNum: Long,
    var shelfTime: Long,
    var showPrice: Long,
    var skuList: List<Any>?,
    var statusName: String?,
    var storageNum: Long
)
