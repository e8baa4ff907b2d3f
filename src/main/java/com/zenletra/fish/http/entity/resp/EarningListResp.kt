/*
 * Wraps a nullable earnings summary (today, month, all and mid totals plus EarningInfo rows) and
 * an optional description.
 */
package com.zenletra.fish.http.entity.resp

class EarningListResp(
    val income: EarningList?,
    val desc: String?
) {
    class EarningList(
        val all: Long,
        val list: List<EarningInfo>?,
        val mid: Long,
        val month: Long,
        val today: Long
    )
}
