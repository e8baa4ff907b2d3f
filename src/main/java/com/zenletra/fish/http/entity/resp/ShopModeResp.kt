/*
 * Wraps a mutable list of ShopMode entries, and the list itself may be null.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.ShopMode

class ShopModeResp(
    val list: MutableList<ShopMode>?
)
