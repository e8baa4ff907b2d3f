/*
 * Wraps two integer counts in a nested type under a redDot property that may be null.
 */
package com.zenletra.fish.http.entity.resp

class OrderCountResp(
    val redDot:CountInfo?
) {
    class CountInfo(
            val waitingdeliver:Int,
            val waitingreceive:Int
    )
}
