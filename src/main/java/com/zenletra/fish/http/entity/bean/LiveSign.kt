/*
 * Holds an identifier and usersig pair as one mutable data value.
 */
package com.zenletra.fish.http.entity.bean

data class LiveSign(
    var identifier: String,
    var usersig: String
)
