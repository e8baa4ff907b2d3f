/*
 * Wraps a single integer stream status code, with no default and no nullability.
 */
package com.zenletra.fish.http.entity.resp

class LiveStatusResp(
    val streamStatus: Int
)
