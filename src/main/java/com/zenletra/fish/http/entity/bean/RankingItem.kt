/*
 * Holds one ranked item's prices, dates and pictures, and derives a cover image from them.
 */
package com.zenletra.fish.http.entity.bean

class RankingItem(
    val activityId: Long,
    val enable: Boolean,
    val endDate: Long,
    val itemId: Long,
    val marketPrice: Long,
    val memberPrice: Long,
    val name: String,
    val over: Boolean,
    val picUrls: List<String>,
    val showPrice: Long,
    val startDate: Long
) {
    val cover: String
        get() {
            // Cover is the first picture URL, so [a, b] gives a, and an empty list gives an empty
            // string.
            return if (picUrls.isNotEmpty()) {
                picUrls[0] ?: ""

            } else {
                ""
            }
        }
}
