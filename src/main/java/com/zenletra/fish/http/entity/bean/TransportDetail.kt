/*
 * Describes one logistics record for a sub-order: carrier, tracking number, times, received state
 * and an optional nested tracking list.
 */
package com.zenletra.fish.http.entity.bean

import com.zenletra.fish.http.entity.resp.OrderTransResp

class TransportDetail(
    val createTime: Long,
    val editTime: Long,
    val id: Int,
    val lastUpdateDate: Long,
    val logisticsCompany: String,
    val logisticsCompanyCode: String,
    val logisticsDetail: OrderTransResp.TransList?,
    val logisticsNo: String,
    val received: Boolean,
    val skuId: Int,
    val subOrderNo: String,
    val subscript: Boolean
){
    /**
     * Not a constructor parameter, so it starts false on every instance and must be set after
     * creation.
     */
    var needSku = false
}
