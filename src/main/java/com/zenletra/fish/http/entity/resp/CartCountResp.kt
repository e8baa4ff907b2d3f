/*
 * Carries a single Int count that is declared non-null, so it has no null state.
 */
package com.zenletra.fish.http.entity.resp

class CartCountResp(
    val count : Int
)
