/*
 * Holds five product tag labels as compile-time string constants.
 */
package com.zenletra.fish.http.entity.bean

class ProdTag {
    companion object {
        const val HOT = "爆款"
        const val NEW = "新品"
        const val RED = "红包"
        const val STAR_ZONE = "星选"
        const val VOUCHER = "提货券"
    }
}
