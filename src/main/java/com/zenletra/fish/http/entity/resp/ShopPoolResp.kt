/*
 * Holds a read-only list of ShopPool results, and the list itself may be null.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.ShopPool

class ShopPoolResp(
    val searchList: List<ShopPool>?
)
