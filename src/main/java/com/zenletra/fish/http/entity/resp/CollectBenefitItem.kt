/*
 * Immutable row holding an item's id, name, icon, income text and two Long prices.
 */
package com.zenletra.fish.http.entity.resp

class CollectBenefitItem(
    val income: String?,
    val itemIcon: String?,
    val itemId: Long,
    val itemName: String?,
    val itemPrice: Long,
    val marketPrice: Long
)
