package com.zenletra.fish.http.entity.bean

/**
 * The name prod/dialog/SkuDialog uses for a product's SKU: the same bean as SkuInfo (its skuList
 * entries are assigned to it directly).
 */
typealias Sku = SkuInfo
