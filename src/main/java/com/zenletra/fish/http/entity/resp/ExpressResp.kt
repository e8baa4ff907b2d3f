/*
 * Lists Company options, each keeping display text apart from its value.
 */
package com.zenletra.fish.http.entity.resp

class ExpressResp(
    val list: List<Company>?
) {
    class Company(val display: String, val value: String)
}
