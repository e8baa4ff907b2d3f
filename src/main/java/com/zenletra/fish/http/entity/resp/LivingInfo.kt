/*
 * Wraps one nullable, mutable LivingShowInfo, so callers must null-check it before reading.
 */
package com.zenletra.fish.http.entity.resp

class LivingInfo(
    var livingInfo: LivingShowInfo?
)
