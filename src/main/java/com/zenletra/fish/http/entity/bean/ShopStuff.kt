/*
 * Holds one shop entry with its item details, three prices and a link; the companion supplies the
 * two urlType values.
 */
package com.zenletra.fish.http.entity.bean

class ShopStuff(
    var id: Long,
    var description: String?,
    var display: Boolean,
    var itemId: Long,
    var itemName: String?,
    var itemPicUrl: String?,
    var marketPrice: Long,
    var memberPrice: Long,
    var showPrice: Long,
    var urlType: String,
    var url: String
) {

    /**
     * The two values are private and can be read only through the getters below, which return
     * "video" and "pic".
     */
    companion object {
        private var URL_VIDEO: String = "video"

        fun getURL_VIDEO(): String = URL_VIDEO

        private var URL_PIC: String = "pic"

        fun getURL_PIC(): String = URL_PIC
    }
}
