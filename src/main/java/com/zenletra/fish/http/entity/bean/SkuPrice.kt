/*
 * Holds one SKU's value, stock count, price and weight, all as strings.
 */
package com.zenletra.fish.http.entity.bean

class SkuPrice(var skuValue: String, var storageNum: String, var price: String, var weight: String)
