/*
 * Immutable record pairing a code and name with all-time and monthly counts.
 */
package com.zenletra.fish.http.entity.resp

class EarningInfo(
    val allCount: Long,
    val code: String,
    val monthCount: Long,
    val name: String
)
