/*
 * Withdrawal record: the payee's identity and bank details are set at construction, while the id,
 * amount, status, timestamps and review fields are mutable and start at zero or empty.
 */
package com.zenletra.fish.http.entity.bean

import com.zenletra.fish.FieldAlias

class WithdrawInfo(
    val name: String,
    val mobile: String,
    val identityCard: String,
    val bankCardNo: String,
    val bankName: String,
    val province: String,
    val city: String
) {
    var id = 0L

    /**
     * The field use-site target puts the annotation on the backing field, where reflection on
     * fields can read the alias "mid".
     */
    @field:FieldAlias(value = "mid")
    var userId = 0L

    var withDrawalNum = 0L

    var withDrawalStatus = 0

    var cashFlowNum = ""

    var askTime = 0L

    var createTime = 0L

    var updateTime = 0L

    var reviewer = ""

    var reviewerId = 0L

    var reviewerTime = 0L

    var remark = ""

    var sign = ""
}
