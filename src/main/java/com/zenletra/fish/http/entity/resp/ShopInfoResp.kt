/*
 * Wraps one non-null ShopInfo, so the property itself needs no null check.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.ShopInfo

class ShopInfoResp(
    val shopInfo: ShopInfo
)
