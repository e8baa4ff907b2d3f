package com.zenletra.fish.http.entity.resp

class EarningResp(
    val income: EarningInfo?
) {
    /**
     * Only the income detail of one code (ApiClient5.earningList) fills these: its name and rows.
     */
    val title: String? = null
    val detail: List<EarningInfo.EarningItem>? = null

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
