/*
 * Holds a nullable sales summary whose totals all, mid, month and today are Long values, plus
 * per-item counts keyed by code and name.
 */
package com.zenletra.fish.http.entity.resp

class SellResp(val sell: SellInfo?) {
    class SellInfo (
            val all: Long,
            val list: List<SellItem>?,
            val mid: Long,
            val month: Long,
            val today: Long
    ) {
        class SellItem (
                val allCount: Long,
                val code: String,
                val monthCount: Long,
                val name: String
        )
    }
}
