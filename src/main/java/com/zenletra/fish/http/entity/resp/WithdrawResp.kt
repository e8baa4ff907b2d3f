/*
 * Holds the withdrawable amount and two status codes; each check below is true only for the exact
 * value 1.
 */
package com.zenletra.fish.http.entity.resp

class WithdrawResp(
        val withdrawableAmount: Long,
        val withdrawinfoStatus: Int
) {
    /**
     * Starts at 0, so canEdit stays false until a caller sets this to 1.
     */
    var changeState: Int = 0

    fun hasInfo(): Boolean {
        return withdrawinfoStatus == 1
    }

    fun canEdit(): Boolean {
        return changeState == 1
    }
}
