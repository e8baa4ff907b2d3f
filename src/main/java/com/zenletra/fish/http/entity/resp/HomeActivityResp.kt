/*
 * Wraps one nullable activity record whose dates and times are Long values and whose activityId
 * carries a FieldAlias annotation with value id.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.FieldAlias

class HomeActivityResp(
    val promotionActivity: HomeActivity?
) {
    /**
     * The field: target places FieldAlias on the backing field of activityId rather than on the
     * constructor parameter, so code that inspects fields can see it.
     */
    class HomeActivity(
        val activityCode: String,
        val adminUserId: Int,
        val adminUserName: String,
        val createTime: Long,
        val editTime: Long,
        val enable: Boolean,
        val endDate: Long,
        @field:FieldAlias(value = "id")
        val activityId: Int,
        val name: String,
        val shelfTime: Long,
        val picUrl: String,
        val startDate: Long,
        val templateId: Int
    )
}
