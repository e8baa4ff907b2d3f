/*
 * Pairs a numeric report type with its nullable name and a selection flag that starts false.
 */
package com.zenletra.fish.http.entity.resp

class LiveReportTypeResp(
    val reportType: Int,
    val reportTypeName: String?
) {
    var isSelect = false
}
