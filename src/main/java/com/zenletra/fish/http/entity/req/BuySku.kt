package com.zenletra.fish.http.entity.req

/**
 * A bought SKU and its amount, as PreOrder sends them.
 */
typealias BuySku = PreOrderInfo
