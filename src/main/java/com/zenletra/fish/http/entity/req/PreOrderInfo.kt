/*
 * One line of an order request: a SKU id and the amount to buy.
 */
package com.zenletra.fish.http.entity.req

class PreOrderInfo(var skuId: Long, var amount: Int)
