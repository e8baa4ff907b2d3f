/*
 * Holds one banner's data that cannot be changed, such as image, link, order and display type.
 * color() turns colorStyle into a color string for display.
 */
package com.zenletra.fish.http.entity.bean

class BannerInfo (
        val categoryId: Long,
        val createTime: Long,
        val editTime: Long,
        val enabled: Boolean,
        val colorStyle: String?,
        val id: Long,
        val img: String,
        val name: String,
        val orderNum: Int,
        val showType: Int,
        val url: String) {


        fun color(): String {
                // Uses "#DF2731" unless colorStyle is non-null, starts with "#" and is exactly 7
                // characters long. For example, "#FFF" and "FF0000" fall back. The characters
                // after "#" are not checked.
                if (colorStyle == null || !colorStyle.startsWith("#") || colorStyle.length != 7) {
                        return "#DF2731"
                }

                return colorStyle
        }
}
