/*
 * Holds base and extra fees with nullable province id and name lists; areaPosition starts at 0.
 */
package com.zenletra.fish.http.entity.bean

class ItemAreaTemp(var baseFee: Long,
                    var moreFee: Long,
                   var provinceIds: List<String>?,
                   var provinceNames: List<String>?) {
    var areaPosition: Int = 0
}
