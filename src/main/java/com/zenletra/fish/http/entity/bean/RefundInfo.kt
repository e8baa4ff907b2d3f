/*
 * Holds one return-and-refund record and its optional list of returned SKU lines; copyWithoutList
 * derives a header-only copy of it.
 */
package com.zenletra.fish.http.entity.bean

/**
 * 退货退款记录
 */
class RefundInfo(
    val actualPrice: Long?,
    val checkMessage: String,
    val id: Long,
    val itemPrice: Long,
    val createTime: Long,
    val operateTime: Long,
    val editTime: Long,
    val operateUser: String,
    val orderNo: String,
    var orderReturnDetailList: List<RefundSkuInfo>?,
    val payType: Int,
    val reason: String?,
    val reasonOption: String?,
    val returnStatus: Int,
    val returnType: Int,
    val subOrderNo: String,
) {
    /**
     * Both flags default to true on every new instance, copies included, since the constructor
     * does not take them.
     */
    var isFirst: Boolean = true
    var isLast: Boolean = true

    /**
     * In the copy, a null actualPrice becomes 0, and a null reason or reasonOption becomes an
     * empty string.
     */
    fun copyWithoutList(): RefundInfo {
        return RefundInfo(actualPrice
            ?: 0L,
            checkMessage ?: "",
            id,
            itemPrice,
            createTime,
            operateTime,
            editTime,
            operateUser ?: "",
            orderNo,
            null,
            payType,
            reason ?: "",
            reasonOption ?: "",
            returnStatus,
            returnType,
            subOrderNo ?: "")
    }
}
