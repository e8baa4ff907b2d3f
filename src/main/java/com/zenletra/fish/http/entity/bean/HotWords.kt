/*
 * Data for one hot word and its optional tag.
 */
package com.zenletra.fish.http.entity.bean

data class HotWords(
    val hotWord: String?,
    val id: Long,
    val wordUrl: String?,
    val tagColor: String?,
    val tagWord: String?
){
    /**
     * Keeps tagColor only if it starts with # and has length 7, such as "#12ABCD"; null, "red" or
     * "#123" give the fixed default.
     */
    fun tagColor() : String{
        return if (tagColor != null && tagColor.startsWith("#") && tagColor.length == 7){
            tagColor
        } else "#FB3F50"
    }
}
