/*
 * Wraps a tax lookup result: a success flag, optional TaxData and optional error fields.
 */
package com.zenletra.fish.http.entity.bean

import com.zenletra.fish.FieldAlias

/**
 * 功能:关税对象
 */
class TaxInfo(
    val success: Boolean,
    @FieldAlias("data")
    val info: TaxData?,
    val errorCode: String?,
    val errorMsg: String?
) {

    /**
     * Amounts are Double values; both bear types are plain Int codes.
     */
    class TaxData(
        val currentRealWage: Double,
        val currentManageFee: Double,
        val currentTax: Double,
        val manageFeeBearType: Int,
        val taxBearType: Int
    )
}
