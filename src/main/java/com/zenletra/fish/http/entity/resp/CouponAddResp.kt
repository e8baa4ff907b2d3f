/*
 * Carries a single message string that is declared non-null.
 */
package com.zenletra.fish.http.entity.resp

class CouponAddResp(
    val message: String
)
