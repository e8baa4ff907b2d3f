/*
 * Holds one identity verification record that cannot be changed: ID card number, two image URLs,
 * certification status, and reviewer details with timestamps.
 */
package com.zenletra.fish.http.entity.bean

import com.zenletra.fish.FieldAlias

class AuthInfo (
    @FieldAlias(target = "id") val authId: Long,
    val certificationStatus: Int,
    val createTime: Long,
    val defaultStatus: Int,
    val identityCard: String,
    val mid: Long,
    val name: String,
    val negativeUrl: String,
    val positiveUrl: String,
    val reviewer: String,
    val reviewerId: Long,
    val reviewerTime: Long,
    val updateTime: Long
){
    /**
     * Only a defaultStatus of 1 counts as default.
     */
    fun isDefault(): Boolean {
        return defaultStatus == 1
    }

}
