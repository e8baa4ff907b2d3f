package com.zenletra.fish.http.entity.bean

class Reduction(
    val endDate: Long,
    val fullReduceList: List<ReductionItem>?,
    val fullReductionId: Long,
    val fullReductionType: String,
    val jumpUrl: String?,
    val itemId: Long?,
    val name: String,
    val startDate: Long
) {

    /**
     * Set this before findEnough.
     */
    var totalPrice: Long = 0

    /**
     * Returns the last tier in the list whose threshold is reached by [totalPrice], or null.
     */
    fun findEnough(): ReductionItem? {
        // With tiers at 100 then 200 and totalPrice 250, the 200 tier is returned.
        return fullReduceList?.findLast { it.fullPrice <= totalPrice }
    }

    class ReductionItem(val reducePrice: Long, val fullPrice: Long)
}
