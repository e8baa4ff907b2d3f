/*
 * Wraps a nullable ShopResp.ShopModule, reusing the type nested in ShopResp.
 */
package com.zenletra.fish.http.entity.resp

class ShopModuleResp(
    val mode: ShopResp.ShopModule?
)
