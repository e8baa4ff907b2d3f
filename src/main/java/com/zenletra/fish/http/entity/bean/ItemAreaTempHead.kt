/*
 * Holds a template's id, nullable name and base fee.
 */
package com.zenletra.fish.http.entity.bean

class ItemAreaTempHead(
    var baseFee: Long,
    var tempName: String?,
    var tempId: Long

)
