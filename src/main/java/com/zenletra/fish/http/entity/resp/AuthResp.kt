/*
 * Carries one nullable Long, memberVerifiedId, as its only value.
 */
package com.zenletra.fish.http.entity.resp

class AuthResp(
    val memberVerifiedId: Long?
)
