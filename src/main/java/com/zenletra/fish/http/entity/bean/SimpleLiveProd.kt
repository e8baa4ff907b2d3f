/*
 * Pairs an item id with its item URL; both are read-only.
 */
package com.zenletra.fish.http.entity.bean

class SimpleLiveProd(
    val itemId: Long,
    val itemUrl: String
)
