package com.zenletra.fish.http.entity.bean

/**
 * 功能:订单实体类
 */
class SubOrder(
    val subOrderDO: OrderSubInfo?,
    val supplierDO: SupplierInfo?,
    val success : Boolean
)
