package com.zenletra.fish.http.entity.resp

class EarningResp(
    val income: EarningInfo?
) {
    /**
     * Amounts are non-null Longs, while the per-code breakdown list may be null.
     */
    class EarningInfo(
        val all: Long,
        val list: List<EarningItem>?,
        val mid: Long,
        val month: Long,
        val today: Long
    ) {
        class EarningItem(
            val allCount: Long,
            val code: String,
            val monthCount: Long,
            val name: String
        )
    }
}
