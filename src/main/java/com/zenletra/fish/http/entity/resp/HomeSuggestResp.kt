/*
 * Groups suggested items into titled lists, where each item holds only an id and a picture URL.
 */
package com.zenletra.fish.http.entity.resp

class HomeSuggestResp(
    val list : MutableList<SuggestList>?
) {
    class SuggestList (
        val itemList: MutableList<SuggestItem>?,
        val title: String
    )

    class SuggestItem (
        val itemId: Long,
        val picUrl: String
    )
}
