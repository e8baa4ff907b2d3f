/*
 * Mutable item record: category ids and name, text, nullable pictures, shop, price, status, video,
 * storageNum and freightTemplateId.
 */
package com.zenletra.fish.http.entity.bean

class Item(
    var catId2: Long,
    var catId3: Long,
    var catName: String,
    var description: String,
    var id: Long,
    var name: String,
    var picUrls: List<String>?,
    var shopId: Long,
    var showPrice: Long,
    var status: Int,
    var videoUrl: String,
    var storageNum:Int,
    var freightTemplateId: Long) {

}
