/*
 * Carries one order line item with its prices, quantity and weight. It also holds that line's
 * return request: reason, review message, return amount and quantity, status codes, return
 * address, consignee and logistics details.
 */
package com.zenletra.fish.http.entity.bean

/**
 * Only actualPrice and itemPrice are var, so these two prices can change after construction; every
 * other field is fixed once built.
 */
class RefundSkuInfo(
    var actualPrice: Long?,
    val buyerId: Long,
    val commentFlag: Int,
    val createTime: Long,
    val operateTime: Long,
    val editTime: Long,
    val id: Long,
    val itemId: Long,
    val itemName: String,
    val memberPrice: Long,
    val marketPrice: Long,
    val picUrl: String?,
    val quantity: Int,
    var itemPrice: Long,
    val sellPrice: Long,
    val skuGroupCode: String,
    val skuId: Long,
    val skuValue: String,
    val orderNo: String,
    val subOrderNo: String,
    val weight: Int,
    val goodsStatus: String?,
    //退货相关
    val reason: String?,
    val reasonOption: String?,
    val checkMessage: String?,
    val writeLogisticsNo: Boolean,
    val reachWaitingBuyerReturnGoods: Boolean,
    val waitingBuyerReturnGoods: Boolean,
    val returnAddress: String?,
    val returnPrice: Long,
    val returnQuantity: Int,
    val returnStatus: Int,
    val returnType: Int,
    val consigneeName: String?,
    val consigneeTele: String?,
    val logisticsCompany: String?,
    val logisticsCompanyCode: String?,
    val logisticsNo: String?
)
