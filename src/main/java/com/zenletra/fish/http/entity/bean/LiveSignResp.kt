/*
 * Wraps one LiveSign in an outer object under a liveSign field.
 */
package com.zenletra.fish.http.entity.bean

data class LiveSignResp(
    var liveSign: LiveSign
)
