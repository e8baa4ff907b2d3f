/*
 * Describes one voucher: its redemption code, item, validity window and use and transfer state.
 */
package com.zenletra.fish.http.entity.bean

/**
 * Only transfer is a var, so it is the one field that can change after construction; buyOrderNo
 * and useOrderNo may be null.
 */
class VouchersInfo(
    val buyOrderNo: String?,
    val createTime: Long,
    val editTime: Long,
    val enabled: Boolean,
    val endDate: Long,
    val id: Long,
    val itemName: String,
    val picUrl: String,
    val mid: Long,
    val redemptionCode: String,
    val startDate: Long,
    val useDate: Long,
    val useOrderNo: String?,
    val used: Boolean,
    val sourceMid: Long,
    var transfer: Boolean,
    val virtualItemConfigId: Long
)
