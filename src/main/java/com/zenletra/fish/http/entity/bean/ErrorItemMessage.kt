/*
 * Carries an item's name, SKU value, count and error text, all nullable.
 */
package com.zenletra.fish.http.entity.bean

class ErrorItemMessage(
    val itemName: String?,
    val skuValue: String?,
    val itemNum: Int?,
    val errorMsg: String?
)
