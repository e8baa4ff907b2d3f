/*
 * Groups EntryInfo entries into titled lists under the nullable activity field.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.EntryInfo

class HomeEntryResp(
    val activity: MutableList<ItemList>?
) {
    class ItemList (
        val itemList: MutableList<EntryInfo>?,
        val title: String
    )
}
