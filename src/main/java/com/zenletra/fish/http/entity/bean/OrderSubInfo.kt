/*
 * Holds one sub-order, tied to its main order by orderNo, with supplier, warehouse code, totals
 * and its OrderSkuInfo lines.
 */
package com.zenletra.fish.http.entity.bean

/**
 * orderItemSkuList may be null.
 */
class OrderSubInfo(
        val buyerId: Long,
        val countNumber: Int,
        val createTime: Long,
        val deliveryTime: Long,
        val freightPrice: Long,
        val id: Long,
        val itemPrice: Long,
        val itemWeight: Int,
        val orderItemSkuList: List<OrderSkuInfo>?,
        val orderNo: String,
        val orderNum: Int,
        val orderStatus: Int,
        val orderType: String,
        val subOrderNo: String,
        val supplierId: Long,
        val whCode: String
)
