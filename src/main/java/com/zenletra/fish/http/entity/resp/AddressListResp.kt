/*
 * Wraps a nullable, read-only list of AddressInfo entries under memberAddress.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.AddressInfo

class AddressListResp(
    val memberAddress: List<AddressInfo>?
)
