package com.zenletra.fish.order.holder

/**
 * The names the order adapters and screens give the row states: a header row, a SKU row, the
 * footer of an order-list entry, an amounts row and the settle (coupon and total) row.
 */
typealias OrderHeader = OrderHolderState

typealias OrderSku = OrderSkuInfoState

typealias OrderFooter = OrderDetail

typealias OrderFee = OrderAmounts

typealias OrderSettle = SettleInfo
