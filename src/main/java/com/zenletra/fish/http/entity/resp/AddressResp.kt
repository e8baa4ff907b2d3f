/*
 * Wraps one nullable AddressInfo entry under the memberAddress field.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.AddressInfo

class AddressResp(
    val memberAddress: AddressInfo?
)
