/*
 * Holds customer statistics such as star counts and monthly figures, with an optional AccountInfo
 * and an optional description.
 */
package com.zenletra.fish.http.entity.bean

class CustomerInfo (
        val allStar: Int,
        val memberStar: Int,
        val monthAdd: Int,
        val monthSell: Long,
        val normalStar: Int,
        val member: AccountInfo?,
        val description: String?)
