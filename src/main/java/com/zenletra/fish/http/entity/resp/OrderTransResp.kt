/*
 * Holds a nullable address plus nullable TransList entries, each pairing two nullable
 * TransportInfo results.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.AddressInfo
import com.zenletra.fish.http.entity.bean.TransportInfo

class OrderTransResp(
        val address: AddressInfo?,
        val list: List<TransList>?
)  {
    class TransList(
            val destResult: TransportInfo?,
            val lastResult: TransportInfo?
    )
}
